/*
 * Hands a URL written by a peer phone to the Dart side as the method "urlReceived" on the channel
 * it was built with. UrlPostAction posts it on the activity's handler, so the call runs there.
 */
package tasks;

import io.flutter.plugin.common.MethodChannel;

public final class ChannelTask implements Runnable {
    public final int id;
    public final MethodChannel channel;
    public final String url;

    public ChannelTask(int id, MethodChannel channel, String url) {
        this.id = id;
        this.channel = channel;
        this.url = url;
    }

    @Override
    public final void run() {
        channel.invokeMethod("urlReceived", url);
    }
}
