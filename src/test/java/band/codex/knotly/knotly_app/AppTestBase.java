/*
 * Base for the app's Robolectric tests: before each test it resets NdefShare's static fields,
 * declares NFC and host card emulation present, creates the activity, switches its shadow NFC
 * adapter on, then starts and resumes it and keeps the two channels the activity registered.
 * Subclasses play the Dart side through call and start, run posted work with idle, and ask the
 * shadow adapter about reader mode.
 */
package band.codex.knotly.knotly_app;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.os.Looper;

import app.nfc.NdefShare;

import io.flutter.plugin.common.MethodChannel;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.HashMap;
import java.util.Map;

/** Starts the app as Android does, with NFC on, and plays its Dart side through the channels. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Both pass ApduCodec.isValidUrl, as onlyValidCardUrlsPass checks: each path ends in a
     * 32-character id, made by 32 repeats of one letter here and 8 repeats of a 4-character piece
     * below.
     */
    static final String URL = "https://cards.example/c/" + "a".repeat(32);
    static final String PEER_URL = "https://cards-app.example/c/" + "B-_9".repeat(8);

    ActivityController<MainActivity> controller;
    MainActivity activity;
    MethodChannel nfc;
    MethodChannel icons;

    @Before
    public void startApp() {
        // NdefShare's static state outlives an activity: forget what another test shared.
        NdefShare.sharedUrl = null;
        NdefShare.sharedNdef = null;
        // With deadlineMs at 0, ReaderRetryTask's now >= deadlineMs holds at once, so the first
        // turn can take reader mode.
        NdefShare.deadlineMs = 0L;
        NdefShare.lastSetUrl = null;
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packageManager.setSystemFeature(PackageManager.FEATURE_NFC, true);
        packageManager.setSystemFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION, true);
        controller = Robolectric.buildActivity(MainActivity.class).create();
        activity = controller.get();
        // nfcAdapter is read only after create has run, and it is switched on before start and
        // resume.
        shadowOf(activity.nfcAdapter).setEnabled(true);
        controller.start().resume();
        nfc = activity.channels.get("knotly/nfc");
        icons = activity.channels.get("knotly/icons");
    }

    /**
     * Pairs the varargs as name, value, name, value; an odd count throws
     * ArrayIndexOutOfBoundsException on the last name, and no pairs give an empty map rather than
     * null.
     */
    static MethodChannel.Reply call(MethodChannel channel, String method, Object... namesAndValues) {
        Map<String, Object> arguments = new HashMap<>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            arguments.put((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        return channel.callFromDart(method, arguments);
    }

    MethodChannel.Reply start(String url) {
        // Asks for an hour, which the app cuts to ten minutes, then idles so that work the call
        // posted, such as the first reader turn, has run before the test checks.
        MethodChannel.Reply reply = call(nfc, "start", "url", url, "expiresAtMs", System.currentTimeMillis() + 3_600_000L);
        idle();
        return reply;
    }

    static void idle() {
        // Runs only the tasks already due on the main looper; delayed posts, such as
        // ReaderRetryTask's next turn, stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    boolean inReaderMode() {
        return shadowOf(activity.nfcAdapter).isInReaderMode();
    }
}
