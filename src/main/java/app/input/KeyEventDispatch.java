/*
 * Carries one key event through a handler chain, with the chain's handler count taken at creation
 * and a handled flag that starts false.
 */
package app.input;

import android.view.KeyEvent;

import keys.KeyHandlerChain;

public final class KeyEventDispatch {
    public final KeyEvent event;
    public int handlerCount;
    public final KeyHandlerChain handlerChain;
    public boolean handled;

    public KeyEventDispatch(KeyHandlerChain keyHandlerChain, KeyEvent event) {
        this.handlerChain = keyHandlerChain;
        this.handlerCount = keyHandlerChain.handlers.length;
        this.handled = false;
        this.event = event;
    }
}
