/*
 * Stand-in under this name for Kotlin's listOf (kotlin.collections.CollectionsKt): it hands on to
 * kotlin-stdlib.
 */
package collections;

import kotlin.collections.CollectionsKt;

import java.util.List;

public final class ListUtils {

    public static List<Object> listOf(Object[] elements) {
        return CollectionsKt.listOf(elements);
    }
}
