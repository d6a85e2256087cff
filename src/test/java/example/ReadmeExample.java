/*
 * Runs the app end to end and prints each answer instead of asserting: it shares a URL, asks for
 * NFC status, reads and sets the icon, walks a reader through the card service's tag and link
 * swap, prints what reached Dart, then sends two key events through a KeyHandlerChain and tears
 * the activity down.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.KeyEvent;

import app.input.KeyEventHandler;
import app.nfc.ApduCodec;

import band.codex.knotly.knotly_app.KnotlyHceService;
import band.codex.knotly.knotly_app.MainActivity;

import io.flutter.plugin.common.MethodChannel;

import keys.KeyHandlerChain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.Map;

/** The README's start: MainActivity as Android creates it, with its Dart side played through the stand-in channels. */
@RunWith(RobolectricTestRunner.class)
public class ReadmeExample {

    @Test
    public void run() {
        ShadowPackageManager device = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        device.setSystemFeature(PackageManager.FEATURE_NFC, true);
        device.setSystemFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION, true);
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).create();
        // Same order as AppTestBase: features declared before create, the adapter switched on
        // between create and start.
        shadowOf(app.get().nfcAdapter).setEnabled(true);
        app.start().resume();
        MethodChannel nfc = app.get().channels.get("knotly/nfc");
        MethodChannel icons = app.get().channels.get("knotly/icons");

        // The id after /c/ has 32 characters from letters, digits, '_' and '-', the shape of the
        // tests' valid URLs.
        String url = "https://cards.example/c/0123456789abcdefABCDEF_-01234567";
        // Five minutes ahead, inside the ten minutes that start keeps at most.
        long expiresAtMs = System.currentTimeMillis() + 300_000L;
        System.out.println("start: " + nfc.callFromDart("start", Map.of("url", url, "expiresAtMs", expiresAtMs)));
        System.out.println("status: " + nfc.callFromDart("status", null));
        System.out.println("icons supported: " + icons.callFromDart("supported", null));
        System.out.println("icons current: " + icons.callFromDart("current", null));
        System.out.println("icons set noir: " + icons.callFromDart("set", Map.of("id", "noir")));
        System.out.println("icons current: " + icons.callFromDart("current", null));

        // A reader reads the tag, then a phone running the app swaps links through the write application.
        KnotlyHceService card = Robolectric.setupService(KnotlyHceService.class);
        String peerUrl = "https://cards-app.example/c/ZYXWVUTSRQPONMLKJIHGFEDCBA987654";
        // The first five are servesSharedUrlAsType4Tag's reads of the tag; then the write
        // application is selected, peerUrl is sent as a record, and a final command follows.
        for (String apdu : new String[]{"00A4040007D276000085010100", "00A4000C02E103", "00B000000F", "00A4000C02E104",
                "00B0000000", "00A4040008F04B4E4F544C590100", hex(ApduCodec.buildUrlRecord(peerUrl)), "8011000000"}) {
            // Each answer prints as hex, its last four digits the status word.
            System.out.println("reader " + apdu + " -> " + hex(card.processCommandApdu(ApduCodec.hexToBytes(apdu), null)));
        }
        // Idles so that any urlReceived task the swap posted has run before sentToDart prints.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("sent to Dart: " + nfc.sentToDart);

        // A key chain of two handlers: the first takes the A key, the second none.
        KeyHandlerChain chain = new KeyHandlerChain(new KeyEventHandler[]{
            (event, callback) -> callback.onHandled(event.getKeyCode() == KeyEvent.KEYCODE_A),
            (event, callback) -> callback.onHandled(false)},
            event -> System.out.println("default key handling: key code " + event.getKeyCode()));
        // Both handlers answer at once, so handleEvent returns an already finished dispatch: A is
        // taken by the first handler, while B is refused by both and goes to the default handling,
        // which prints its key code before "B handled: false".
        System.out.println("A handled: " + chain.handleEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)).handled);
        System.out.println("B handled: " + chain.handleEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_B)).handled);
        // Ends reader mode and clears the shared URL, as lifecycleTurnsSharingOnAndOff checks.
        app.pause().stop().destroy();
    }

    private static String hex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            builder.append(String.format("%02X", b));
        }
        return builder.toString();
    }
}
