/*
 * Bridges player state callbacks to one RadioAdapter. State changes trigger the adapter's rebind,
 * and pause, cover change and seek are forwarded to FmPlayerHandler with this listener as the
 * argument.
 */
package radio;

import app.fm.FmPlayerHandler;

import cn.zenrevik.mod.playcontrol.PlayerState;
import cn.zenrevik.mod.playcontrol.PlayerStateManager;

public final class RadioStateListener implements PlayerStateManager.PlayerStateListener {
    public final RadioAdapter owner;

    public RadioStateListener(final RadioAdapter owner) {
        this.owner = owner;
    }

    @Override
    public final void onStateChanged(final PlayerState playerState) {
        RadioAdapter.onPlayerStateChanged(this.owner, playerState);
    }

    @Override
    public void onPause() {
        FmPlayerHandler.pause(this);
    }

    @Override
    public void onCoverChanged() {
        FmPlayerHandler.coverChanged(this);
    }

    @Override
    public void onSeek(int i) {
        FmPlayerHandler.seek(this, i);
    }
}
