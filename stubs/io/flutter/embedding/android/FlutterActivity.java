/*
 * Stand-in for the Flutter embedding's FlutterActivity, which MainActivity extends and no registry
 * here serves: a plain Activity that keeps its method channels by name, so that the Dart side (the
 * README example or a test) can reach them.
 */
package io.flutter.embedding.android;

import android.app.Activity;

import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

public class FlutterActivity extends Activity {
    public final Map<String, MethodChannel> channels = new HashMap<>();
}
