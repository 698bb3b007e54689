/*
 * Callback contract with a single no-argument signal for the end of buffering.
 */
package app.player;

import app.listener.BaseListener;

public interface BufferingListener extends BaseListener {
    void onBufferingEnd();
}
