/*
 * Stand-in under this name for Kotlin's checkRadix (kotlin.text.CharsKt): it hands on to
 * kotlin-stdlib, which throws for a radix outside 2..36.
 */
package numbers;

import kotlin.text.CharsKt;

public final class RadixCheck {

    public static int checkRadix(int radix) {
        return CharsKt.checkRadix(radix);
    }
}
