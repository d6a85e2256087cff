/*
 * Answers method calls in one of two modes, chosen by the kind passed to the constructor: kind 0
 * serves app-icon calls and any other kind serves NFC sharing calls. Icon calls read and switch
 * launcher aliases through IconAliases and the activity's PackageManager. NFC calls change the
 * static sharing state in NdefShare, query the activity's NfcAdapter and reschedule the activity's
 * retryRunnable on its handler. Each path that finishes without an exception answers the result
 * exactly once, with success, error or notImplemented.
 */
package app.nfc;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Handler;

import band.codex.knotly.knotly_app.MainActivity;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;

import kotlin.Pair;
import kotlin.collections.MapsKt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

/**
 * One instance serves one set of calls; kind is fixed when the instance is built, so the outer
 * switch always takes the same branch for that instance.
 */
public final class NfcMethodHandler implements MethodCallHandler {
    /**
     * 0 selects the icon calls; every other value selects the NFC calls.
     */
    public final int kind;
    /**
     * Supplies the PackageManager, NfcAdapter, handler and retry runnable that the calls act on.
     */
    public final MainActivity activity;

    public NfcMethodHandler(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onMethodCall(MethodCall call, Result result) {
        switch (this.kind) {
            case 0: {
                String method = call.method;
                if (method != null) {
                    switch (method) {
                        case "supported":
                            // Always reports true, without checking the device.
                            result.success(Boolean.TRUE);
                            return;
                        case "set":
                            String id = (String) call.argument("id");
                            // An id is accepted only when it is a key of iconAliases, so a missing
                            // id or a raw alias name such as one from extraIcons falls through to
                            // the bad_args error.
                            if (id != null && IconAliases.iconAliases.containsKey(id)) {
                                PackageManager packageManager = activity.getPackageManager();
                                String alias = (String) MapsKt.getValue(IconAliases.iconAliases, id);
                                // The chosen alias is enabled before any other is disabled, so it
                                // is already on while the rest are turned off; DONT_KILL_APP asks
                                // the system not to stop the running process for the change.
                                packageManager.setComponentEnabledSetting(IconAliases.componentOf(activity, alias), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                                // Disable every other alias (including the extra icons) that is still enabled
                                Collection values = IconAliases.iconAliases.values();
                                // The list holds every mapped alias plus the extra icons, sized to
                                // their exact combined count.
                                ArrayList<String> allAliases = new ArrayList<>(values.size() + IconAliases.extraIcons.size());
                                allAliases.addAll(values);
                                allAliases.addAll(IconAliases.extraIcons);
                                for (String other : allAliases) {
                                    // Aliases already off are skipped. Because isEnabled treats
                                    // aurora in its default state as on, choosing "sky" on a fresh
                                    // install enables IconSky and then explicitly disables
                                    // IconAurora.
                                    if (!Objects.equals(other, alias) && IconAliases.isEnabled(activity, other)) {
                                        packageManager.setComponentEnabledSetting(IconAliases.componentOf(activity, other), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                                    }
                                }
                                result.success(null);
                                return;
                            }
                            result.error("bad_args", "Неизвестная иконка", null);
                            return;
                        case "current":
                            // Walks the map in insertion order and stops at the first alias
                            // isEnabled reports as on, so if several are on, the earliest key
                            // wins.
                            Iterator iterator = IconAliases.iconAliases.entrySet().iterator();
                            Map.Entry entry;
                            while (true) {
                                if (!iterator.hasNext()) {
                                    entry = null;
                                    break;
                                } else {
                                    entry = (Map.Entry) iterator.next();
                                    if (IconAliases.isEnabled(activity, (String) entry.getValue())) {
                                        break;
                                    }
                                }
                            }
                            String key;
                            // With no mapped alias on, for example when aurora was explicitly
                            // disabled and only an extra icon is enabled, the answer falls back to
                            // "aurora".
                            if (entry == null || (key = (String) entry.getKey()) == null) {
                                result.success("aurora");
                                return;
                            } else {
                                result.success(key);
                                return;
                            }
                    }
                }
                // Reached for a null method name or a name not matched above.
                result.notImplemented();
                return;
            }
            default: {
                String method = call.method;
                if (method != null) {
                    switch (method) {
                        case "stop": {
                            // Turns off reader mode, then clears the URL, its NDEF bytes and both
                            // time limits, so the payload stays empty until a new start call sets
                            // it.
                            activity.stopReaderMode();
                            NdefShare.sharedNdef = null;
                            NdefShare.sharedUrl = null;
                            NdefShare.expiresAtMs = 0L;
                            NdefShare.deadlineMs = 0L;
                            result.success(null);
                            return;
                        }
                        case "status": {
                            // Three flags are reported: nfc is whether the activity holds an
                            // adapter, enabled is whether that adapter is on (false when there is
                            // none), and hce is whether the device declares the host card
                            // emulation feature.
                            Boolean hasNfc = Boolean.valueOf(activity.nfcAdapter != null);
                            Pair nfcPair = new Pair("nfc", hasNfc);
                            NfcAdapter nfcAdapter = activity.nfcAdapter;
                            Boolean nfcEnabled = Boolean.valueOf(nfcAdapter != null && nfcAdapter.isEnabled());
                            Pair enabledPair = new Pair("enabled", nfcEnabled);
                            Boolean hasHce = Boolean.valueOf(activity.getPackageManager().hasSystemFeature("android.hardware.nfc.hce"));
                            result.success(MapsKt.mapOf(nfcPair, enabledPair, new Pair("hce", hasHce)));
                            return;
                        }
                        case "openSettings": {
                            // Success is returned right after the settings screen is launched,
                            // without waiting for the user.
                            activity.startActivity(new Intent("android.settings.NFC_SETTINGS"));
                            result.success(null);
                            return;
                        }
                        case "start": {
                            String url = (String) call.argument("url");
                            // The expiry may arrive as any Number type, so it is widened to a
                            // long; a missing value stays null.
                            Number number = (Number) call.argument("expiresAtMs");
                            Long expiresAtMs = number != null ? Long.valueOf(number.longValue()) : null;
                            // The request is refused unless both arguments are present, the expiry
                            // is still in the future and the URL passes the scheme, host and path
                            // rules of isValidUrl.
                            if (url != null && expiresAtMs != null && expiresAtMs.longValue() > System.currentTimeMillis() && ApduCodec.isValidUrl(url)) {
                                // The message holds a single URI record; it is serialized once
                                // here and kept as sharedNdef.
                                final byte[] byteArray = new NdefMessage(new NdefRecord[]{NdefRecord.createUri(url)}).toByteArray();
                                NdefShare.sharedUrl = url;
                                NdefShare.sharedNdef = byteArray;
                                // Sharing lasts at most ten minutes
                                NdefShare.expiresAtMs = Math.min(expiresAtMs.longValue(), System.currentTimeMillis() + 600000);
                                final Handler handler = activity.handler;
                                Runnable runnable = activity.retryRunnable;
                                // Pending retries are removed first, so this call leaves at most
                                // one copy of the runnable queued, and it is reposted at once only
                                // while NdefShare.enabled is set.
                                handler.removeCallbacks(runnable);
                                if (NdefShare.enabled) {
                                    handler.post(runnable);
                                }
                                result.success(null);
                                return;
                            }
                            result.error("bad_args", "Неверная ссылка для раздачи", null);
                            return;
                        }
                        default:
                            break;
                    }
                }
                result.notImplemented();
                return;
            }
        }
    }
}
