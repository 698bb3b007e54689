/*
 * Two seek callbacks: one carries a position with a from-user flag, the other only a position.
 */
package app.player;

import app.listener.BaseListener;

public interface SeekListener extends BaseListener {
    void onSeek(long position, boolean fromUser);

    void onSeekPosition(long position);
}
