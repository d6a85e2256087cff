/*
 * Stand-in under this name for Kotlin's map helpers (kotlin.collections.MapsKt): each member hands
 * on to kotlin-stdlib, with the Kotlin pair that each core.Pair holds.
 */
package collections;

import core.Pair;

import kotlin.collections.MapsKt;

import java.util.Arrays;
import java.util.Map;

public final class MapUtils {

    public static int mapCapacity(int expectedSize) {
        return MapsKt.mapCapacity(expectedSize);
    }

    public static void putAll(Pair[] pairs, Map<Object, Object> map) {
        MapsKt.putAll(map, kotlinPairs(pairs));
    }

    public static Object getValue(Map<Object, Object> map, Object key) {
        return MapsKt.getValue(map, key);
    }

    public static Map<Object, Object> mapOf(Pair... pairs) {
        return MapsKt.mapOf(kotlinPairs(pairs));
    }

    @SuppressWarnings("unchecked")
    private static kotlin.Pair<Object, Object>[] kotlinPairs(Pair[] pairs) {
        return Arrays.stream(pairs).map(pair -> pair.pair).toArray(kotlin.Pair[]::new);
    }
}
