/*
 * Five no-argument callbacks that implementers must all supply.
 */
package app.player;

import app.listener.BaseListener;

public interface SleepListener extends BaseListener {
    void onTemporaryPlay();

    void onFmPlay();

    void onRadioPlay();

    void onBookPlay();

    void onAllMusicPlay();
}
