/*
 * Builds and checks the byte sequences of an APDU exchange: hex parsing, a select command wrapped
 * around appAid, a URL-carrying data record, a status check on responses, and the URL allow-list.
 * isValidUrl is the gate shared by buildUrlRecord, the handler's start call and NdefShare.setUrl.
 */
package app.nfc;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

public abstract class ApduCodec {
    public static final byte[] appAid = hexToBytes("F04B4E4F544C5901");
    public static final byte[] okStatus = hexToBytes("9000");
    /**
     * Layout is a four-byte prefix, one byte holding the length of appAid, appAid itself and a
     * trailing zero byte; with the eight-byte appAid that gives 4 + 1 + 8 + 1 = 14 bytes.
     */
    public static final byte[] selectCommand = ArraysKt.plus(ArraysKt.plus(ArraysKt.plus(hexToBytes("00A40400"), new byte[]{(byte) ApduCodec.appAid.length}), ApduCodec.appAid), new byte[]{0});
    public static final byte[] dataCommand = hexToBytes("8011000000");
    /**
     * isValidUrl accepts only these exact host names; any subdomain not listed is refused.
     */
    public static final Set allowedHosts = SetsKt.setOf(new String[]{"cards.example", "cards.host.example", "api.cards.host.example", "cards-app.example"});

    public static final byte[] hexToBytes(String hex) {
        int length = hex.length();
        // Split into two-character chunks; an odd tail becomes a one-character chunk
        ArrayList<String> chunks = new ArrayList<>(length / 2 + (length % 2 == 0 ? 0 : 1));
        int next;
        // For "ABC" the chunks are "AB" and "C".
        for (int start = 0; start >= 0 && start < length; start = next) {
            next = start + 2;
            chunks.add(hex.subSequence(start, next >= 0 && next <= length ? next : length).toString());
        }
        ArrayList<Byte> values = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(chunks, 10));
        for (String chunk : chunks) {
            // The int cast to byte keeps the low eight bits, so "FF" becomes -1 as a signed byte;
            // a chunk that is not hex throws NumberFormatException.
            values.add(Byte.valueOf((byte) Integer.parseInt(chunk, 16)));
        }
        byte[] bytes = new byte[values.size()];
        int index = 0;
        for (Byte value : values) {
            bytes[index] = value.byteValue();
            index++;
        }
        return bytes;
    }

    public static final byte[] buildUrlRecord(String url) {
        // Throws IllegalArgumentException for any URL that isValidUrl refuses.
        if (!isValidUrl(url)) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        byte[] bytes = url.getBytes(Charsets.UTF_8);
        // Layout is four fixed bytes, one length byte, then the UTF-8 URL. isValidUrl limits the
        // URL to one short shape (at most 65 bytes with the longest host), so its length fits in
        // that single byte.
        return ArraysKt.plus(ArraysKt.plus(hexToBytes("80100000"), new byte[]{(byte) bytes.length}), bytes);
    }

    public static final boolean endsWithOk(byte[] response) {
        if (response.length >= 2) {
            int length = response.length;
            List tail;
            // A response of exactly two bytes is compared whole, a longer one only by its last two
            // bytes, and a shorter one is never ok.
            if (2 >= length) {
                tail = ArraysKt.toList(response);
            } else {
                ArrayList<Byte> lastTwo = new ArrayList<>(2);
                for (int i = length - 2; i < length; i++) {
                    lastTwo.add(Byte.valueOf(response[i]));
                }
                tail = lastTwo;
            }
            if (tail.equals(ArraysKt.toList(okStatus))) {
                return true;
            }
        }
        return false;
    }

    public static final boolean isValidUrl(String value) {
        Intrinsics.checkNotNullParameter(value, "value");
        try {
            URI uri = new URI(value);
            // Any other scheme, an unlisted host, an explicit port, user info, a query or a
            // fragment is refused; a URI syntax error goes to the catch and also yields false.
            if (Intrinsics.areEqual(uri.getScheme(), "https") && allowedHosts.contains(uri.getHost()) && uri.getPort() == -1 && uri.getUserInfo() == null && uri.getRawQuery() == null && uri.getRawFragment() == null) {
                // The path must be "/c/" followed by exactly 32 letters, digits, underscores or
                // hyphens.
                return Pattern.compile("^/c/[A-Za-z0-9_-]{32}$").matcher(uri.getRawPath()).matches();
            }
            return false;
        } catch (Exception ignored) {
            return false;
        }
    }
}
