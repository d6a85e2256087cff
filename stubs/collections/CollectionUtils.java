/*
 * Stand-in under this name for Kotlin's collectionSizeOrDefault (kotlin.collections.CollectionsKt),
 * with Kotlin's usual default of 10: it hands on to kotlin-stdlib.
 */
package collections;

import kotlin.collections.CollectionsKt;

public final class CollectionUtils {

    public static int collectionSizeOrDefault(Iterable<?> iterable) {
        return CollectionsKt.collectionSizeOrDefault(iterable, 10);
    }
}
