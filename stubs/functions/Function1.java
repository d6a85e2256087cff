/*
 * Stand-in under this name for Kotlin's one-argument function type: it is kotlin's Function1.
 */
package functions;

public interface Function1 extends kotlin.jvm.functions.Function1<Object, Object> {
}
