/*
 * Callback contract with a single share result: a success flag, platform name and message.
 */
package app.player;

import app.listener.BaseListener;

public interface ShareListener extends BaseListener {
    void onShareResult(boolean success, String platform, String message);
}
