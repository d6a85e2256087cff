/*
 * Stand-in under this name for Kotlin's byte array helpers (kotlin.collections.ArraysKt): each
 * member hands on to kotlin-stdlib.
 */
package collections;

import kotlin.collections.ArraysKt;

import java.util.List;

public final class ByteUtil {

    public static byte[] concat(byte[] first, byte[] second) {
        return ArraysKt.plus(first, second);
    }

    public static List<Byte> toList(byte[] bytes) {
        return ArraysKt.toList(bytes);
    }
}
