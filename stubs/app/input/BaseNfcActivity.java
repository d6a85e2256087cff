/*
 * Stand-in for the Flutter embedding's FlutterActivity, which MainActivity extends and no registry
 * here serves: a plain Activity whose messenger keeps its method channels by name, so that the Dart
 * side (the README example or a test) can reach them.
 */
package app.input;

import android.app.Activity;

import channels.Channel;

import java.util.HashMap;
import java.util.Map;

public class BaseNfcActivity extends Activity {
    public final Map<String, Channel> channels = new HashMap<>();
}
