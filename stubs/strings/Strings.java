/*
 * Stand-in under this name for Kotlin's string concatenation (Intrinsics.stringPlus): it hands on
 * to kotlin-stdlib.
 */
package strings;

import kotlin.jvm.internal.Intrinsics;

public final class Strings {

    public static String concat(String first, Object second) {
        return Intrinsics.stringPlus(first, second);
    }
}
