/*
 * Stand-in under this name for Kotlin's null and equality checks (kotlin.jvm.internal.Intrinsics):
 * each member hands on to kotlin-stdlib.
 */
package checks;

import kotlin.jvm.internal.Intrinsics;

public final class Checks {

    public static void checkNotNullExpressionValue(Object value, String expression) {
        Intrinsics.checkNotNullExpressionValue(value, expression);
    }

    public static void checkNotNullParameter(Object value, String name) {
        Intrinsics.checkNotNullParameter(value, name);
    }

    public static boolean areEqual(Object first, Object second) {
        return Intrinsics.areEqual(first, second);
    }
}
