/*
 * Lets reader mode and card emulation take turns while a URL is shared, so that this phone can
 * also find another one running the app and swap links with it. Each run, while NdefShare is
 * enabled, its URL has not expired and the adapter is on, either ends a reader turn (unless a tag
 * exchange is under way), waits while a reader is talking to this phone as a card (until
 * NdefShare.deadlineMs), or starts a reader turn; then it posts itself again. On a tag found in
 * reader mode it selects the peer's write application, sends the own URL, passes the peer's URL
 * that comes back to NdefShare.setUrl and commits the exchange.
 */
package tasks;

import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;

import app.nfc.ApduCodec;
import app.nfc.NdefShare;

import band.codex.knotly.knotly_app.MainActivity;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.ThreadLocalRandom;

public final class ReaderRetryTask implements Runnable, NfcAdapter.ReaderCallback {
    public static final int READER_FLAGS = MainActivity.NO_FLAGS | NfcAdapter.FLAG_READER_NFC_A
            | NfcAdapter.FLAG_READER_NFC_B | NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK;
    public final MainActivity activity;

    public ReaderRetryTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        MainActivity activity = this.activity;
        NfcAdapter adapter = activity.nfcAdapter;
        long now = System.currentTimeMillis();
        if (!NdefShare.enabled || NdefShare.sharedUrl == null || now >= NdefShare.expiresAtMs
                || adapter == null || !adapter.isEnabled()) {
            return;
        }
        if (activity.readerModeEnabled) {
            if (!activity.isActive) {
                activity.stopReaderMode();
            }
        } else if (now >= NdefShare.deadlineMs) {
            adapter.enableReaderMode(activity, this, READER_FLAGS, null);
            activity.readerModeEnabled = true;
        }
        // A turn of uneven length, so that two phones do not keep the same role in step.
        activity.handler.postDelayed(this, 700 + ThreadLocalRandom.current().nextInt(600));
    }

    @Override
    public final void onTagDiscovered(Tag tag) {
        IsoDep isoDep = IsoDep.get(tag);
        String sharedUrl = NdefShare.sharedUrl;
        if (isoDep == null || sharedUrl == null) {
            return;
        }
        activity.isActive = true;
        try {
            isoDep.connect();
            if (ApduCodec.endsWithOk(isoDep.transceive(ApduCodec.selectCommand))) {
                byte[] answer = isoDep.transceive(ApduCodec.buildUrlRecord(sharedUrl));
                if (ApduCodec.endsWithOk(answer)) {
                    byte[] peerUrl = Arrays.copyOf(answer, answer.length - 2);
                    NdefShare.INSTANCE.setUrl(new String(peerUrl, StandardCharsets.UTF_8));
                    isoDep.transceive(ApduCodec.dataCommand);
                }
            }
        } catch (IOException e) {
            // The peer went out of range or failed: this exchange ends and sharing goes on.
        } finally {
            activity.isActive = false;
            try {
                isoDep.close();
            } catch (IOException ignored) {
                // Nothing is left to release.
            }
        }
    }
}
