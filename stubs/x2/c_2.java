/*
 * Stand-in under this name for Kotlin's byte array helpers (kotlin.collections.ArraysKt): x copies
 * a range, y joins two arrays; each hands on to kotlin-stdlib.
 */
package x2;

import kotlin.collections.ArraysKt;

public final class c_2 {

    public static byte[] x(byte[] bytes, int fromIndex, int toIndex) {
        return ArraysKt.copyOfRange(bytes, fromIndex, toIndex);
    }

    public static byte[] y(byte[] first, byte[] second) {
        return ArraysKt.plus(first, second);
    }
}
