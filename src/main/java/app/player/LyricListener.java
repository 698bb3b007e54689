/*
 * Callbacks for lyrics being switched on or off, and for a lyric update.
 */
package app.player;

import app.listener.BaseListener;

public interface LyricListener extends BaseListener {
    void onLyricToggled(boolean enabled);

    void onLyricUpdated();
}
