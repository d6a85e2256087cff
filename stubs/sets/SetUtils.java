/*
 * Stand-in under this name for Kotlin's setOf (kotlin.collections.SetsKt): it hands on to
 * kotlin-stdlib.
 */
package sets;

import kotlin.collections.SetsKt;

import java.util.Set;

public final class SetUtils {

    public static Set<Object> setOf(Object[] elements) {
        return SetsKt.setOf(elements);
    }
}
