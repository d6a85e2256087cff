/*
 * Adapts the URL listener to a Function1 by posting each URL to the activity's handler as a
 * ChannelTask with the stored channel, so the work runs on the handler's thread and not the
 * caller's.
 */
package app.nfc;

import band.codex.knotly.knotly_app.MainActivity;

import io.flutter.plugin.common.MethodChannel;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import tasks.ChannelTask;

public final class UrlPostAction implements Function1 {
    public final MainActivity activity;
    public final MethodChannel channel;

    public UrlPostAction(MainActivity mainActivity, MethodChannel channel) {
        this.activity = mainActivity;
        this.channel = channel;
    }

    @Override
    public final Object invoke(Object obj) {
        final String url = (String) obj;
        activity.handler.post(new ChannelTask(channel, url));
        // Returns Unit right after posting; the task runs later on the handler.
        return Unit.INSTANCE;
    }
}
