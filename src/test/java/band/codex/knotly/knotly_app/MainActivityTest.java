/*
 * Checks MainActivity through its lifecycle and channels: that resume and pause turn NdefShare and
 * the preferred card service on and off, how start, stop, status and openSettings on the NFC
 * channel answer, how the icon channel switches launcher aliases, and which URLs ApduCodec
 * accepts.
 */
package band.codex.knotly.knotly_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.pm.PackageManager;

import app.nfc.ApduCodec;
import app.nfc.NdefShare;
import app.nfc.UrlPostAction;

import org.junit.Test;
import org.robolectric.shadows.ShadowCardEmulation;

import java.util.Map;

public class MainActivityTest extends AppTestBase {

    @Test
    public void lifecycleTurnsSharingOnAndOff() {
        // After setUp's resume the listener that posts to the NFC channel is installed and the
        // card service is preferred; pause must undo both.
        assertSame(nfc, ((UrlPostAction) NdefShare.listener).channel);
        assertTrue(NdefShare.enabled);
        assertEquals(new ComponentName(activity, KnotlyHceService.class), ShadowCardEmulation.getPreferredService());

        controller.pause();
        assertFalse(NdefShare.enabled);
        assertNull(ShadowCardEmulation.getPreferredService());
        // ReaderRetryTask returns at once while NdefShare.enabled is false, so a share started
        // while paused leaves reader mode off.
        start(URL);
        assertFalse(inReaderMode());
        // onResume posts the retry task, which takes reader mode while a URL is shared
        controller.resume();
        idle();
        assertTrue(inReaderMode());

        controller.pause().stop().destroy();
        assertFalse(inReaderMode());
        assertNull(NdefShare.listener);
        assertNull(NdefShare.sharedUrl);
    }

    @Test
    public void startSharesUrlForTenMinutesAtMost() {
        long before = System.currentTimeMillis();
        // Reply's toString gives "success null" for a success with no value; the expiry is bounded
        // by clock readings taken before and after the call, because the hour asked for is cut to
        // ten minutes.
        assertEquals("success null", start(URL).toString());
        assertEquals(URL, NdefShare.sharedUrl);
        assertTrue(NdefShare.expiresAtMs >= before + 600_000L && NdefShare.expiresAtMs <= System.currentTimeMillis() + 600_000L);
    }

    @Test
    public void startRefusesBadArguments() {
        long later = System.currentTimeMillis() + 60_000L;
        // Each call breaks one rule: plain http, no url, no expiresAtMs, and an expiry already
        // past; none may leave a URL shared.
        assertEquals("bad_args", call(nfc, "start", "url", "http://cards.example/c/" + "a".repeat(32), "expiresAtMs", later).errorCode);
        assertEquals("bad_args", call(nfc, "start", "expiresAtMs", later).errorCode);
        assertEquals("bad_args", call(nfc, "start", "url", URL).errorCode);
        assertEquals("bad_args", call(nfc, "start", "url", URL, "expiresAtMs", System.currentTimeMillis() - 1).errorCode);
        assertNull(NdefShare.sharedUrl);
    }

    @Test
    public void stopEndsReaderModeAndSharing() {
        start(URL);
        assertTrue(inReaderMode());
        assertEquals("success null", call(nfc, "stop").toString());
        assertFalse(inReaderMode());
        assertNull(NdefShare.sharedUrl);
    }

    @Test
    public void statusReportsNfcAndHce() {
        // Map equality compares content, so the answer must hold exactly these three keys, all
        // true under the features and adapter state setUp gave.
        assertEquals(Map.of("nfc", true, "enabled", true, "hce", true), call(nfc, "status").value);
    }

    @Test
    public void openSettingsOpensNfcSettings() {
        assertEquals("success null", call(nfc, "openSettings").toString());
        // The shadow activity records the started intent, so only its action is checked.
        assertEquals("android.settings.NFC_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void iconCallsSwitchLauncherAliases() {
        assertEquals(true, call(icons, "supported").value);
        // aurora is current before any set; after setting sky its alias IconAurora is expected to
        // be disabled.
        assertEquals("aurora", call(icons, "current").value);
        assertEquals("success null", call(icons, "set", "id", "sky").toString());
        assertEquals("sky", call(icons, "current").value);
        PackageManager packageManager = activity.getPackageManager();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, packageManager.getComponentEnabledSetting(
                new ComponentName(activity, "band.codex.knotly.knotly_app.IconAurora")));
        // an alias name is no icon id, and neither is an id that IconAliases lacks
        assertEquals("bad_args", call(icons, "set", "id", "IconMidnight").errorCode);
        assertEquals("bad_args", call(icons, "set").errorCode);
        // An unknown method on either channel answers notImplemented, not an error.
        assertTrue(call(icons, "reset").notImplemented);
        assertTrue(call(nfc, "set").notImplemented);
    }

    @Test
    public void onlyValidCardUrlsPass() {
        assertTrue(ApduCodec.isValidUrl(URL));
        assertTrue(ApduCodec.isValidUrl(PEER_URL));
        String path = "/c/" + "a".repeat(32);
        // Each breaks one rule the two URLs above keep: the host, a www prefix, a port, user info,
        // a query, a fragment, a 31-character id, a path other than /c/, a '!' in the id, and no
        // URL at all.
        for (String url : new String[]{"https://other.example" + path, "https://www.cards.example" + path,
                "https://cards.example:443" + path, "https://me@cards.example" + path, "https://cards.example" + path + "?q",
                "https://cards.example" + path + "#f", "https://cards.example/c/" + "a".repeat(31),
                "https://cards.example/d/" + "a".repeat(32), "https://cards.example/c/" + "a".repeat(31) + "!", "not a url"}) {
            // The URL is the assertion message, so a failure names the string that passed.
            assertFalse(url, ApduCodec.isValidUrl(url));
        }
    }
}
