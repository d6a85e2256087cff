/*
 * Stand-in under this name for Kotlin's Pair, which is final and cannot stand here itself: it holds
 * one, which collections.MapUtils hands on to kotlin-stdlib.
 */
package core;

public final class Pair {
    public final kotlin.Pair<Object, Object> pair;

    public Pair(Object first, Object second) {
        this.pair = new kotlin.Pair<>(first, second);
    }
}
