/*
 * Answers NFC reader commands as an emulated NFC Forum Type 4 tag that serves the NDEF message and
 * URL published in NdefShare, and adds a second application through which a reader can write its
 * own URL back. Content is served only while NdefShare is enabled and before its expiry; otherwise
 * the session is reset and 6A82 is returned. The per-connection state in ApduCommands tracks the
 * selected applications, the selected file, a pending written URL and a snapshot of the shared
 * payload, and it is cleared on deactivation. Each command that passes the availability checks
 * pushes NdefShare.deadlineMs five seconds ahead.
 */
package band.codex.knotly.knotly_app;

import android.nfc.cardemulation.HostApduService;
import android.os.Bundle;

import app.nfc.ApduCodec;
import app.nfc.ApduCommands;
import app.nfc.NdefShare;
import app.nfc.NfcTagType;

import kotlin.collections.ArraysKt;
import kotlin.text.Charsets;

import java.util.Arrays;

public final class KnotlyHceService extends HostApduService {
    /**
     * Owned by this service and shared by every command of one connection, so a reader's SELECT
     * steps carry over to its later READ BINARY or write commands.
     */
    public final ApduCommands session;

    public KnotlyHceService() {
        session = new ApduCommands();
        session.selectedFile = NfcTagType.NONE;
    }

    @Override
    public final void onDeactivated(int reason) {
        session.selectedFile = NfcTagType.NONE;
        session.ndefAppSelected = false;
        session.writeAppSelected = false;
        session.pendingUrl = null;
        session.ndefSnapshot = null;
        session.urlSnapshot = null;
        NdefShare.deadlineMs = 0L;
    }

    @Override
    public final byte[] processCommandApdu(byte[] apdu, Bundle extras) {
        byte[] ndefBytes = null;
        byte[] sharedNdef = NdefShare.sharedNdef;
        if (sharedNdef != null) {
            // NdefShare.enabled is switched on and off by MainActivity's onResume and onPause, so
            // nothing is served while the activity is paused.
            if (NdefShare.enabled && System.currentTimeMillis() < NdefShare.expiresAtMs) {
                ndefBytes = sharedNdef;
            }
        }
        if (ndefBytes == null) {
            session.selectedFile = NfcTagType.NONE;
            session.ndefAppSelected = false;
            session.writeAppSelected = false;
            session.pendingUrl = null;
            session.ndefSnapshot = null;
            session.urlSnapshot = null;
            return ApduCommands.SW_ERROR;
        }
        String sharedUrl = NdefShare.sharedUrl;
        // Unlike the branch above, a missing URL returns 6A82 without resetting the session.
        if (sharedUrl == null) {
            return ApduCommands.SW_ERROR;
        }

        // This is set before the length check, so even a too-short command extends the deadline.
        NdefShare.deadlineMs = System.currentTimeMillis() + 5000;
        // Four bytes are the minimum needed to hold CLA, INS, P1 and P2.
        if (apdu.length < 4) {
            return ApduCommands.SW_BAD_LENGTH;
        }
        // The payload is fixed for the rest of the session once the first command arrives
        if (session.ndefSnapshot == null) {
            session.ndefSnapshot = ndefBytes;
            session.urlSnapshot = sharedUrl;
        }
        byte[] ndefFile = session.ndefSnapshot;
        // With no pending URL, the commit command falls through to SW_ERROR at the end.
        if (session.writeAppSelected && Arrays.equals(apdu, ApduCodec.dataCommand)) {
            String pendingUrl = session.pendingUrl;
            if (pendingUrl != null) {
                session.pendingUrl = null;
                NdefShare.INSTANCE.setUrl(pendingUrl);
                return ApduCommands.SW_OK;
            }
        } else if (session.writeAppSelected && apdu[0] == (byte) 0x80) {
            String writtenUrl = null;
            // The length byte must match the payload exactly: a 20-byte URL gives a 25-byte
            // command with apdu[4] equal to 20.
            if (apdu.length >= 5 && Arrays.equals(ArraysKt.copyOfRange(apdu, 0, 4), ApduCodec.hexToBytes("80100000"))
                    && apdu.length == (apdu[4] & 0xff) + 5) {
                String candidate = new String(ArraysKt.copyOfRange(apdu, 5, apdu.length), Charsets.UTF_8);
                if (ApduCodec.isValidUrl(candidate)) {
                    writtenUrl = candidate;
                }
            }
            if (writtenUrl == null) {
                return ApduCommands.SW_BAD_LENGTH;
            }
            // A different URL is held until the commit command; the own URL is sent back
            if (!writtenUrl.equals(session.urlSnapshot)) {
                // This replaces any earlier pending URL; a URL equal to the snapshot skips this
                // block and ends in SW_ERROR.
                session.pendingUrl = writtenUrl;
                byte[] bytes = session.urlSnapshot.getBytes(Charsets.UTF_8);
                return ArraysKt.plus(bytes, ApduCommands.SW_OK);
            }
        } else {
            // The header bytes are masked to 0..255 so that comparisons against values such as
            // 0xA4 work for bytes above 0x7F.
            int cla = apdu[0] & 0xff;
            int ins = apdu[1] & 0xff;
            int p1 = apdu[2] & 0xff;
            int p2 = apdu[3] & 0xff;
            if (cla != 0) {
                return ApduCommands.SW_BAD_CLASS;
            }
            if (ins != 0xA4) {
                if (ins != 0xB0) {
                    return ApduCommands.SW_BAD_INSTRUCTION;
                }
                // READ BINARY: P1 and P2 hold the offset into the selected file
                int offset = p1 << 8 | p2;
                NfcTagType selected = session.selectedFile;
                // A READ BINARY with no file selected falls through to SW_ERROR.
                if (selected != NfcTagType.NONE) {
                    byte[] file;
                    if (selected == NfcTagType.CC) {
                        file = ApduCommands.CC_FILE;
                    } else {
                        // Two-byte length prefix followed by the NDEF message
                        file = ArraysKt.plus(new byte[]{(byte) (ndefFile.length >> 8), (byte) ndefFile.length}, ndefFile);
                    }
                    // An offset equal to the file length is allowed and yields no data with SW_OK.
                    if (offset > file.length) {
                        return ApduCommands.SW_BAD_OFFSET;
                    }
                    int maxLength = 256;
                    if (apdu.length >= 5) {
                        // The last byte is taken as Le; on a 5-byte command that is apdu[4]
                        // itself, and an Le of 0 or a 4-byte command means 256.
                        int expected = apdu[apdu.length - 1] & 0xff;
                        if (expected != 0) {
                            maxLength = expected;
                        }
                    }
                    // The end index is capped at the file length: a 30-byte file read at offset 10
                    // with Le 255 ends at 30.
                    return ArraysKt.plus(ArraysKt.copyOfRange(file, offset, Math.min(file.length, maxLength + offset)), ApduCommands.SW_OK);
                }
            } else {
                // SELECT
                if (apdu.length < 5) {
                    return ApduCommands.SW_BAD_LENGTH;
                }
                int dataLength = apdu[4] & 0xff;
                int dataEnd = dataLength + 5;
                // Only a short command is rejected, so trailing bytes after the data, such as an
                // Le, are accepted.
                if (apdu.length < dataEnd) {
                    return ApduCommands.SW_BAD_LENGTH;
                }
                byte[] data = ArraysKt.copyOfRange(apdu, 5, dataEnd);
                // Selecting the write application leaves the NDEF selection as it was and discards
                // any pending URL.
                if (p1 == 4 && Arrays.equals(data, ApduCodec.appAid)) {
                    session.writeAppSelected = true;
                    session.pendingUrl = null;
                    return ApduCommands.SW_OK;
                }
                // Selecting the NDEF application switches off write mode and clears the file
                // selection, so the CC or NDEF file must be selected again.
                if (p1 == 4 && Arrays.equals(data, ApduCommands.NDEF_APP_AID)) {
                    session.ndefAppSelected = true;
                    session.writeAppSelected = false;
                    session.selectedFile = NfcTagType.NONE;
                    return ApduCommands.SW_OK;
                }
                // File selection by ID, with P1 of 0, works only after the NDEF application has
                // been selected.
                if (p1 == 0 && session.ndefAppSelected && Arrays.equals(data, ApduCommands.CC_FILE_ID)) {
                    session.selectedFile = NfcTagType.CC;
                    return ApduCommands.SW_OK;
                }
                if (p1 == 0 && session.ndefAppSelected && Arrays.equals(data, ApduCommands.NDEF_FILE_ID)) {
                    session.selectedFile = NfcTagType.NDEF;
                    return ApduCommands.SW_OK;
                }
            }
        }
        return ApduCommands.SW_ERROR;
    }
}
