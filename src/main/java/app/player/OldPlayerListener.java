/*
 * Deprecated pair of callbacks: one start signal and one error with a code and message.
 */
package app.player;

import app.listener.BaseListener;

@Deprecated
public interface OldPlayerListener extends BaseListener {
    void onOldError(int code, String message);

    void onOldStart();
}
