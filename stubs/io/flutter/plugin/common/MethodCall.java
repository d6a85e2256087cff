/*
 * Stand-in for the Flutter embedding's MethodCall, which no registry here serves: one call on a
 * method channel, a method name and its arguments (a map for named arguments).
 */
package io.flutter.plugin.common;

import java.util.Map;

public final class MethodCall {
    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    /** The named argument, or null when there is none. */
    public Object argument(String key) {
        return arguments instanceof Map ? ((Map<?, ?>) arguments).get(key) : null;
    }

    @Override
    public String toString() {
        return method + " " + arguments;
    }
}
