/*
 * Callback contract with a single no-argument replay signal.
 */
package app.player;

import app.listener.BaseListener;

public interface ReplayListener extends BaseListener {
    void onReplay();
}
