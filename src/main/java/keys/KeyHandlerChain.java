/*
 * Carries each key event through every handler of the chain, each with a DispatchCallback of its
 * own. Once all have answered, an event that none handled goes back to the default key handling
 * that the chain's creator gave it; the returned KeyEventDispatch tells the outcome.
 */
package keys;

import android.view.KeyEvent;

import app.input.KeyEventDispatch;
import app.input.KeyEventHandler;

import callbacks.DispatchCallback;

import java.util.function.Consumer;

public final class KeyHandlerChain {
    public final KeyEventHandler[] handlers;
    public final Consumer<KeyEvent> defaultHandling;

    public KeyHandlerChain(KeyEventHandler[] handlers, Consumer<KeyEvent> defaultHandling) {
        this.handlers = handlers;
        this.defaultHandling = defaultHandling;
    }

    public final KeyEventDispatch handleEvent(KeyEvent event) {
        KeyEventDispatch dispatch = new KeyEventDispatch(this, event);
        if (handlers.length == 0) {
            finish(dispatch);
        }
        for (KeyEventHandler handler : handlers) {
            handler.dispatch(event, new DispatchCallback(dispatch));
        }
        return dispatch;
    }

    public final void finish(KeyEventDispatch dispatch) {
        if (!dispatch.handled) {
            defaultHandling.accept(dispatch.event);
        }
    }
}
