/*
 * Forwards player state changes from PlayerStateManager to one FiveOneAlbumAdapter, which then
 * redraws its play icons. Only onStateChanged is handled here; the ready, event and released
 * callbacks go to PlayerStateListenerDefaults.
 */
package cn.zenrevik.kwmusiccar.ui.homezhenxuan.fiveone;

import cn.zenrevik.mod.playcontrol.PlayerState;
import cn.zenrevik.mod.playcontrol.PlayerStateManager;

import app.fm.PlayerStateListenerDefaults;

public final class FiveOneStateListener implements PlayerStateManager.PlayerStateListener {
    /**
     * Held strongly, so the adapter stays reachable while this listener is registered; the adapter
     * removes the listener in release.
     */
    public final FiveOneAlbumAdapter adapter;

    public FiveOneStateListener(FiveOneAlbumAdapter fiveOneAlbumAdapter) {
        this.adapter = fiveOneAlbumAdapter;
    }

    @Override // cn.zenrevik.mod.playcontrol.PlayerStateManager.PlayerStateListener
    public void onPlayerReady() {
        PlayerStateListenerDefaults.onPlayerReady(this);
    }

    @Override // cn.zenrevik.mod.playcontrol.PlayerStateManager.PlayerStateListener
    public void onPlayerEvent(int i) {
        PlayerStateListenerDefaults.onPlayerEvent(this, i);
    }

    @Override // cn.zenrevik.mod.playcontrol.PlayerStateManager.PlayerStateListener
    public final void onStateChanged(PlayerState playerState) {
        // Goes through the adapter's static hook, which ignores the state and redraws every row's
        // play icon.
        FiveOneAlbumAdapter.onPlayerStateChanged(this.adapter, playerState);
    }

    @Override // cn.zenrevik.mod.playcontrol.PlayerStateManager.PlayerStateListener
    public void onPlayerReleased() {
        PlayerStateListenerDefaults.onPlayerReleased(this);
    }
}
