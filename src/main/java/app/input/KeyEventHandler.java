/*
 * One step that receives a key event along with a callback to report through.
 */
package app.input;

import android.view.KeyEvent;

import callbacks.DispatchCallback;

public interface KeyEventHandler {

    void dispatch(KeyEvent event, DispatchCallback callback);

}
