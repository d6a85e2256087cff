/*
 * Tests both roles of the link swap. As a card, KnotlyHceService gets command APDUs straight
 * through processCommandApdu and must serve the shared URL as a readable NDEF file and take a
 * peer's URL through the write application. As a reader, PeerIsoDep answers ReaderRetryTask's
 * commands from a queue and records them. A peer's URL reaches Dart as a urlReceived call, read
 * from the channel's sentToDart once the looper idles.
 */
package band.codex.knotly.knotly_app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.Tag;
import android.nfc.cardemulation.HostApduService;
import android.nfc.tech.IsoDep;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.os.Looper;

import app.nfc.ApduCodec;
import app.nfc.NdefShare;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowIsoDep;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Queue;

/**
 * The shadow covers every IsoDep in these tests, so the tag dispatched in peerTouches talks to the
 * queued answers.
 */
@Config(shadows = NfcExchangeTest.PeerIsoDep.class)
public class NfcExchangeTest extends AppTestBase {
    static final String SELECT_NDEF_APP = "00A4040007D276000085010100";
    static final String SELECT_WRITE_APP = "00A4040008F04B4E4F544C590100";

    /** The peer phone, as a reader in this phone's reader mode sees it: canned answers, and the commands sent. */
    @Implements(IsoDep.class)
    public static class PeerIsoDep extends ShadowIsoDep {
        /**
         * Static, so every IsoDep instance shares them; peerTouches clears both before each touch.
         */
        static final Queue<byte[]> answers = new ArrayDeque<>();
        static final List<byte[]> sent = new ArrayList<>();

        @Implementation
        @Override
        protected byte[] transceive(byte[] command) {
            sent.add(command);
            // remove throws NoSuchElementException when the reader sends more commands than
            // answers were queued, rather than returning null.
            return answers.remove();
        }
    }

    /**
     * JUnit builds a new test object per test method, so each test gets a fresh service.
     */
    private final KnotlyHceService service = Robolectric.setupService(KnotlyHceService.class);

    private String send(String command) {
        return send(ApduCodec.hexToBytes(command));
    }

    private String send(byte[] command) {
        return hex(service.processCommandApdu(command, null));
    }

    private static String hex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            // Formatter prints a negative Byte as unsigned, so (byte) 0x90 becomes 90, not
            // FFFFFF90.
            builder.append(String.format("%02X", b));
        }
        return builder.toString();
    }

    private static byte[] withOk(String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        // copyOf pads with two zero bytes and the first becomes 0x90, giving the status 9000 after
        // the text; "ab" becomes 61 62 90 00.
        byte[] answer = Arrays.copyOf(bytes, bytes.length + 2);
        answer[bytes.length] = (byte) 0x90;
        return answer;
    }

    private List<Object> urlsSentToDart() {
        // Idles first, because the URL reaches Dart through a task posted on the activity's
        // handler.
        idle();
        List<Object> urls = new ArrayList<>();
        nfc.sentToDart.forEach(call -> urls.add(call.method + " " + call.arguments));
        return urls;
    }

    private void peerTouches(byte[]... peerAnswers) {
        PeerIsoDep.sent.clear();
        PeerIsoDep.answers.clear();
        PeerIsoDep.answers.addAll(Arrays.asList(peerAnswers));
        // The tag lists only ISO-DEP, so IsoDep.get returns an object that PeerIsoDep serves.
        Tag tag = Tag.createMockTag(new byte[]{1}, new int[]{TagTechnology.ISO_DEP}, new Bundle[]{new Bundle()}, 0L);
        shadowOf(activity.nfcAdapter).dispatchTagDiscovered(tag);
    }

    @Test
    public void servesSharedUrlAsType4Tag() throws Exception {
        start(URL);
        assertEquals("9000", send(SELECT_NDEF_APP));
        assertEquals("9000", send("00A4000C02E103"));
        assertEquals("000F2000FF00FF0406E104040000FF9000", send("00B000000F"));
        assertEquals("9000", send("00A4000C02E104"));
        byte[] file = ApduCodec.hexToBytes(send("00B0000000"));
        // The first two bytes give the message length, high byte first; the answer is those two
        // bytes, the message and the two status bytes, hence length + 4.
        int length = (file[0] & 0xff) << 8 | (file[1] & 0xff);
        assertEquals(length + 4, file.length);
        NdefMessage message = new NdefMessage(Arrays.copyOfRange(file, 2, length + 2));
        assertEquals(Uri.parse(URL), message.getRecords()[0].toUri());
    }

    @Test
    public void answersErrorStatusWords() {
        // Before start nothing is shared, so even the NDEF application is not found.
        assertEquals("6A82", send(SELECT_NDEF_APP));
        start(URL);
        assertEquals("6A82", send("00A4040003A0000000"));
        assertEquals("6A82", send("00A4000C02E103"));
        assertEquals("6A82", send("00B0000000"));
        // Commands cut short answer 6700; a changed first byte answers 6E00 and an unknown
        // instruction 6D00.
        assertEquals("6700", send("00A4"));
        assertEquals("6700", send("00A40400"));
        assertEquals("6700", send("00A4040007D2760000"));
        assertEquals("6E00", send("10A40400"));
        assertEquals("6D00", send("00CA0000"));
        send(SELECT_NDEF_APP);
        send("00A4000C02E103");
        // The file read at 467 holds 15 bytes (30 hex digits before 9000), so offset 0x10 lies
        // past its end and answers 6B00, while offset 0x0F, exactly at the end, still answers
        // 9000.
        assertEquals("6B00", send("00B00010"));
        assertEquals("9000", send("00B0000F"));
        // the write application: a length byte that does not match, an own URL, a commit with nothing written
        assertEquals("9000", send(SELECT_WRITE_APP));
        // The length byte FF claims 255 bytes while PEER_URL holds 60, so the card answers 6700.
        assertEquals("6700", send("80100000FF" + hex(PEER_URL.getBytes(StandardCharsets.UTF_8))));
        assertEquals("6A82", send(ApduCodec.buildUrlRecord(URL)));
        assertEquals("6A82", send(ApduCodec.dataCommand));
        // nothing is served once sharing stops
        call(nfc, "stop");
        assertEquals("6A82", send(SELECT_NDEF_APP));
    }

    @Test
    public void cardSideSwapsLinksWithReader() {
        start(URL);
        assertEquals("9000", send(SELECT_WRITE_APP));
        // The card answers the peer's record with its own URL and 9000, the bytes withOk builds,
        // yet tells Dart nothing until the commit below.
        assertEquals(hex(withOk(URL)), send(ApduCodec.buildUrlRecord(PEER_URL)));
        assertEquals(List.of(), urlsSentToDart());
        assertEquals("9000", send(ApduCodec.dataCommand));
        assertEquals(List.of("urlReceived " + PEER_URL), urlsSentToDart());
    }

    @Test
    public void readerSideSwapsLinksWithPeerCard() {
        start(URL);
        assertTrue(inReaderMode());
        peerTouches(ApduCodec.okStatus, withOk(PEER_URL), ApduCodec.okStatus);
        assertArrayEquals(ApduCodec.selectCommand, PeerIsoDep.sent.get(0));
        assertArrayEquals(ApduCodec.buildUrlRecord(URL), PeerIsoDep.sent.get(1));
        assertArrayEquals(ApduCodec.dataCommand, PeerIsoDep.sent.get(2));
        assertEquals(List.of("urlReceived " + PEER_URL), urlsSentToDart());
        // the same peer again within 15 s is dropped
        peerTouches(ApduCodec.okStatus, withOk(PEER_URL), ApduCodec.okStatus);
        // urlsSentToDart lists every call so far, so a size of 1 means the second touch added
        // none.
        assertEquals(1, urlsSentToDart().size());
    }

    @Test
    public void readerSideStopsWhenPeerRefuses() {
        start(URL);
        // Only the select is answered, with an error, so the exchange ends after one command and
        // the finally block still clears isActive.
        peerTouches(ApduCodec.hexToBytes("6A82"));
        assertEquals(1, PeerIsoDep.sent.size());
        assertEquals(List.of(), urlsSentToDart());
        assertFalse(activity.isActive);
        assertTrue(inReaderMode());
    }

    @Test
    public void readerModeTakesTurnsWithCardEmulation() {
        // a reader talking to this phone as a card keeps it out of reader mode until it is gone
        call(nfc, "start", "url", URL, "expiresAtMs", System.currentTimeMillis() + 3_600_000L);
        // No idle has run since start, so this select reaches the card before any posted turn.
        send(SELECT_NDEF_APP);
        // runToNextTask moves the clock to the next delayed post and runs it, so each call plays
        // one turn of 700 to 1299 ms.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        idle();
        looper.runToNextTask();
        looper.runToNextTask();
        // While the card exchange lasts, two turns pass without taking reader mode.
        assertFalse(inReaderMode());
        // Link loss ends the card exchange; the next turn is then expected to enable reader mode.
        service.onDeactivated(HostApduService.DEACTIVATION_LINK_LOSS);
        looper.runToNextTask();
        assertTrue(inReaderMode());
        // Turns now alternate: with reader mode on and isActive false a turn stops it, and the
        // next starts it again.
        looper.runToNextTask();
        assertFalse(inReaderMode());
        looper.runToNextTask();
        assertTrue(inReaderMode());
    }
}
