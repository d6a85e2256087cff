/*
 * Hands a URL written by a peer phone to the Dart side as the method "urlReceived" on the channel
 * it was built with. UrlPostAction posts it on the activity's handler, so the call runs there.
 */
package tasks;

import io.flutter.plugin.common.MethodChannel;

public final class ChannelTask implements Runnable {
    public final MethodChannel channel;
    public final String url;

    public ChannelTask(MethodChannel channel, String url) {
        this.channel = channel;
        this.url = url;
    }

    @Override
    public final void run() {
        channel.invokeMethod("urlReceived", url);
    }
}
