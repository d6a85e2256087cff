/*
 * Checks KeyHandlerChain's outcome: an event that no handler takes goes once to default handling,
 * and a dispatch finishes only when the last of its handlers answers, in whatever order the
 * answers come.
 */
package keys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import app.input.KeyEventDispatch;
import app.input.KeyEventHandler;

import callbacks.DispatchCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KeyHandlerChainTest {
    private final List<KeyEvent> defaultHandled = new ArrayList<>();

    @Test
    public void unhandledEventGoesToDefaultHandling() {
        // takesA answers true only for the A key, so A ends handled, and B, refused by both, is
        // the one event that reaches defaultHandled.
        KeyEventHandler takesA = (event, callback) -> callback.onHandled(event.getKeyCode() == KeyEvent.KEYCODE_A);
        KeyEventHandler takesNone = (event, callback) -> callback.onHandled(false);
        KeyHandlerChain chain = new KeyHandlerChain(new KeyEventHandler[]{takesA, takesNone}, defaultHandled::add);

        KeyEvent a = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A);
        KeyEvent b = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_B);
        assertTrue(chain.handleEvent(a).handled);
        assertFalse(chain.handleEvent(b).handled);
        assertEquals(List.of(b), defaultHandled);
    }

    @Test
    public void outcomeWaitsForTheLastAnswerInAnyOrder() {
        List<DispatchCallback> pending = new ArrayList<>();
        // later keeps its callback instead of answering, so each event leaves three pending:
        // indices 0 to 2 for the first event, 3 to 5 for the second.
        KeyEventHandler later = (event, callback) -> pending.add(callback);
        KeyHandlerChain chain = new KeyHandlerChain(new KeyEventHandler[]{later, later, later}, defaultHandled::add);

        KeyEventDispatch unhandled = chain.handleEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_B));
        pending.get(2).onHandled(false);
        pending.get(0).onHandled(false);
        // Two of three answers are in, so handlerCount is 1 and finish has not run yet.
        assertEquals(List.of(), defaultHandled);
        pending.get(1).onHandled(false);
        assertEquals(List.of(unhandled.event), defaultHandled);

        KeyEventDispatch handled = chain.handleEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        pending.get(5).onHandled(false);
        // One true among the answers marks the event handled, so when the third arrives, finish
        // skips default handling and the list keeps only the earlier B event.
        pending.get(3).onHandled(true);
        pending.get(4).onHandled(false);
        assertTrue(handled.handled);
        assertEquals(1, defaultHandled.size());
    }
}
