/*
 * Stand-in under this name for Kotlin's Unit, which is final and cannot stand here itself: INSTANCE
 * is kotlin.Unit's own.
 */
package core;

public final class Unit {
    public static final kotlin.Unit INSTANCE = kotlin.Unit.INSTANCE;
}
