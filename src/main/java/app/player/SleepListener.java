package app.player;

import app.listener.BaseListener;

/**
 * Five argument-free callbacks; none passes a remaining time or set duration.
 */
public interface SleepListener extends BaseListener {
    void onSleepExtended();

    void onSleepFinished();

    void onSleepReset();

    void onSleepTimerCancel();

    void onSleepTimerSet();
}
