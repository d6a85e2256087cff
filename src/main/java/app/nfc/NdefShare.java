/*
 * Holds process-wide sharing state in static fields that the handler's start and stop calls write,
 * and passes newly seen URLs on to a listener. setUrl passes a URL on only while sharing is
 * enabled, when it is valid, when it differs from the URL being shared, and when it is not a
 * repeat within 15 seconds.
 */
package app.nfc;

import kotlin.jvm.internal.Intrinsics;

public final class NdefShare {
    public static final NdefShare INSTANCE = new NdefShare();
    /**
     * volatile makes a write from one thread visible to readers on other threads.
     */
    public static volatile boolean enabled;
    public static volatile byte[] sharedNdef;
    public static volatile String sharedUrl;
    public static volatile long expiresAtMs;
    public static volatile long deadlineMs;
    /**
     * Not volatile; setUrl reads it inside its synchronized block.
     */
    public static UrlPostAction listener;
    public static String lastSetUrl;
    public static long lastSetTimeMs;

    public static final byte[] hexToBytes(String s) {
        // Remove all spaces before parsing
        int start = 0;
        // A string with no spaces skips the rebuild and is parsed as it is.
        int index = s.indexOf(" ", 0);
        if (index >= 0) {
            int capacity = s.length() - 1;
            if (capacity < 0) {
                throw new OutOfMemoryError();
            }
            StringBuilder builder = new StringBuilder(capacity);
            do {
                builder = builder.append(s, start, index).append("");
                start = index + 1;
                if (index >= s.length()) {
                    break;
                }
                index = s.indexOf(" ", index + 1);
            } while (index > 0);
            s = builder.append(s, start, s.length()).toString();
        }
        // An odd trailing digit is dropped, so "ABC" yields the single byte 0xAB.
        int length = s.length() / 2;
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            String digits = s.substring(i * 2, i * 2 + 2);
            bytes[i] = (byte) Integer.parseInt(digits, 16);
        }
        return bytes;
    }

    /**
     * synchronized so that the repeat check and the update of lastSetUrl and lastSetTimeMs happen
     * as one step.
     */
    public final synchronized void setUrl(String value) {
        long now;
        Intrinsics.checkNotNullParameter(value, "value");
        if (enabled && ApduCodec.isValidUrl(value) && !value.equals(sharedUrl)) {
            now = System.currentTimeMillis();
            // Ignore the same URL again within 15 seconds
            if (Intrinsics.areEqual(lastSetUrl, value) && now - lastSetTimeMs < 15000) {
                return;
            }
            // The timestamp is refreshed only when the listener is about to run, so a URL seen at
            // 0 s, 10 s and 20 s is passed on at 0 s and 20 s.
            lastSetUrl = value;
            lastSetTimeMs = now;
            UrlPostAction urlPostAction = listener;
            if (urlPostAction != null) {
                urlPostAction.invoke(value);
            }
        }
    }
}
