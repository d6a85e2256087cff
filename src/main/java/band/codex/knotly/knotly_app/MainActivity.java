/*
 * Binds NFC sharing to the activity lifecycle. On resume it turns NdefShare on, makes
 * KnotlyHceService the preferred card-emulation service when NFC is on and the device supports
 * host card emulation, and posts the retry task. On pause it turns sharing off, stops reader mode
 * and drops the preference. On destroy it also clears the shared NdefShare fields.
 */
package band.codex.knotly.knotly_app;

import app.nfc.NdefShare;
import app.nfc.NfcMethodHandler;
import app.nfc.UrlPostAction;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.plugin.common.MethodChannel;

import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.cardemulation.CardEmulation;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import tasks.ReaderRetryTask;

public final class MainActivity extends FlutterActivity {

    public NfcAdapter nfcAdapter;
    /**
     * Guards the disableReaderMode call; stopReaderMode resets it to false whether or not that
     * call succeeds.
     */
    public boolean readerModeEnabled;
    public volatile boolean isActive;
    public final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The same instance is posted in onResume and removed in stopReaderMode, which lets
     * removeCallbacks find and cancel it.
     */
    public final ReaderRetryTask retryRunnable = new ReaderRetryTask(this);

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        MethodChannel nfcChannel = new MethodChannel(this, "knotly/nfc");
        nfcChannel.setMethodCallHandler(new NfcMethodHandler(this, 1));
        new MethodChannel(this, "knotly/icons").setMethodCallHandler(new NfcMethodHandler(this, 0));
        NdefShare.listener = new UrlPostAction(this, nfcChannel);
    }

    public final void stopReaderMode() {
        handler.removeCallbacks(retryRunnable);
        if (readerModeEnabled) {
            // Exceptions from the adapter are caught, so the flag below is still cleared.
            try {
                NfcAdapter adapter = nfcAdapter;
                if (adapter != null) {
                    adapter.disableReaderMode(this);
                }
            } catch (Throwable t) {
                // A refusal by the adapter is ignored.
            }
        }
        readerModeEnabled = false;
    }

    @Override
    public final void onDestroy() {
        stopReaderMode();
        // With sharedNdef cleared, KnotlyHceService answers every later command with 6A82.
        NdefShare.listener = null;
        NdefShare.sharedNdef = null;
        NdefShare.sharedUrl = null;
        NdefShare.expiresAtMs = 0L;
        NdefShare.deadlineMs = 0L;
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        // Sharing is switched off first, so the service stops serving before the preference is
        // dropped.
        NdefShare.enabled = false;
        stopReaderMode();
        NfcAdapter adapter = nfcAdapter;
        if (adapter != null) {
            try {
                CardEmulation.getInstance(adapter).unsetPreferredService(this);
            } catch (Throwable t) {
                // A refusal by the adapter is ignored.
            }
        }
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        NdefShare.enabled = true;
        NfcAdapter adapter = nfcAdapter;
        if (adapter != null) {
            // The preference is only requested when the adapter is on and the device reports host
            // card emulation support.
            if (adapter.isEnabled() && getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION)) {
                try {
                    ComponentName component = new ComponentName(this, KnotlyHceService.class);
                    CardEmulation.getInstance(adapter).setPreferredService(this, component);
                } catch (Throwable t) {
                    // A refusal by the adapter is ignored.
                }
            }
        }

        // The task is posted again on every resume; any run still pending from before is removed
        // by stopReaderMode on pause.
        handler.post(retryRunnable);
    }

    public static final int NO_FLAGS = 0;

}
