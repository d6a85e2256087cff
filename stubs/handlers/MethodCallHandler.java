/*
 * Stand-in for the Flutter embedding's MethodCallHandler, which no registry here serves: what
 * answers the calls that come in on a method channel.
 */
package handlers;

import calls.MethodCall;

import results.Result;

public interface MethodCallHandler {

    void onMethodCall(MethodCall call, Result result);
}
