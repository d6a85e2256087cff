/*
 * Stand-in for the Flutter embedding's MethodChannel, with its MethodCallHandler and Result, which
 * no registry here serves: a named channel between the app and its Dart side, kept by the activity
 * under its name, the activity playing the messenger. The app answers calls through its handler and
 * sends calls with invokeMethod; the Dart side (the README example or a test) calls in with
 * callFromDart and reads what the app sent in sentToDart.
 */
package io.flutter.plugin.common;

import io.flutter.embedding.android.FlutterActivity;

import java.util.ArrayList;
import java.util.List;

public final class MethodChannel {
    public final String name;
    /** The calls that the app sent to the Dart side, oldest first. */
    public final List<MethodCall> sentToDart = new ArrayList<>();
    private MethodCallHandler handler;

    public MethodChannel(FlutterActivity messenger, String name) {
        this.name = name;
        messenger.channels.put(name, this);
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        this.handler = handler;
    }

    public void invokeMethod(String method, Object arguments) {
        sentToDart.add(new MethodCall(method, arguments));
    }

    /** A call from the Dart side; with no handler set, the answer is notImplemented. */
    public Reply callFromDart(String method, Object arguments) {
        Reply reply = new Reply();
        if (handler == null) {
            reply.notImplemented();
        } else {
            handler.onMethodCall(new MethodCall(method, arguments), reply);
        }
        return reply;
    }

    /** What answers the calls that come in on the channel. */
    public interface MethodCallHandler {

        void onMethodCall(MethodCall call, Result result);
    }

    /** The one answer to a call from the Dart side. */
    public interface Result {

        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }

    /** The answer that the Dart side reads back. */
    public static final class Reply implements Result {
        public Object value;
        public String errorCode;
        public String errorMessage;
        public boolean notImplemented;

        @Override
        public void success(Object result) {
            value = result;
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
        }

        @Override
        public void notImplemented() {
            notImplemented = true;
        }

        @Override
        public String toString() {
            if (notImplemented) {
                return "notImplemented";
            }
            return errorCode != null ? "error " + errorCode + ": " + errorMessage : "success " + value;
        }
    }
}
