/*
 * One handler's answer for one key event: onHandled counts the event's handlerCount down, marks it
 * handled when the handler took it, and lets the chain finish the event once the last answer is in.
 */
package callbacks;

import app.input.KeyEventDispatch;

public final class DispatchCallback {
    public final KeyEventDispatch dispatch;

    public DispatchCallback(KeyEventDispatch dispatch) {
        this.dispatch = dispatch;
    }

    public final void onHandled(boolean handled) {
        KeyEventDispatch dispatch = this.dispatch;
        dispatch.handlerCount--;
        if (handled) {
            dispatch.handled = true;
        }
        if (dispatch.handlerCount == 0) {
            dispatch.handlerChain.finish(dispatch);
        }
    }
}
