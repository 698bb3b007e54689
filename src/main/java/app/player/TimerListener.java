/*
 * Callback contract with a single no-argument tick signal.
 */
package app.player;

import app.listener.BaseListener;

public interface TimerListener extends BaseListener {
    void onTimerTick();
}
