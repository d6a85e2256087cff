/*
 * Maps icon ids to launcher alias class names and builds the component names that the
 * PackageManager needs to read or change them. iconAliases holds the selectable ids in a fixed
 * order; extraIcons holds further alias names that have no id; isEnabled decides which alias
 * counts as active.
 */
package app.nfc;

import android.content.ComponentName;
import android.content.pm.PackageManager;

import band.codex.knotly.knotly_app.MainActivity;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;

public abstract class IconAliases {
    /**
     * Insertion-ordered, so iteration follows the order of the pairs in the static block.
     */
    public static final LinkedHashMap iconAliases;
    public static final List extraIcons;

    static {
        Pair[] pairs = {new Pair("aurora", "IconAurora"), new Pair("sky", "IconSky"), new Pair("noir", "IconNoir"), new Pair("contacts", "IconContacts"), new Pair("circle", "IconCircle"), new Pair("holder", "IconHolder")};
        LinkedHashMap map = new LinkedHashMap(MapsKt.mapCapacity(6));
        MapsKt.putAll(map, pairs);
        iconAliases = map;
        extraIcons = CollectionsKt.listOf(new String[]{"IconMidnight", "IconPaper"});
    }

    public static final ComponentName componentOf(MainActivity activity, String id) {
        // The alias name is appended to a fixed class-name prefix inside the app's own package, so
        // "IconSky" becomes that prefix followed by IconSky.
        return new ComponentName(activity.getPackageName(), "band.codex.knotly.knotly_app." + id);
    }

    public static final boolean isEnabled(MainActivity activity, String id) {
        int componentEnabledSetting = activity.getPackageManager().getComponentEnabledSetting(componentOf(activity, id));
        if (componentEnabledSetting == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
            return true;
        }
        // In the default state only the "aurora" alias counts as enabled
        if (componentEnabledSetting != PackageManager.COMPONENT_ENABLED_STATE_DEFAULT || !Objects.equals(id, MapsKt.getValue(iconAliases, "aurora"))) {
            // Any explicit disabled state returns false, aurora included.
            return false;
        }
        return true;
    }
}
