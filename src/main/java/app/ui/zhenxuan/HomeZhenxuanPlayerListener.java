/*
 * Player-state observer tied to one HomeZhenxuanFragment. State changes go to the fragment's
 * static onPlayerState handler, while cover, pause and seek callbacks are delegated to
 * PlayerStateObserverDefaults with this listener.
 */
package app.ui.zhenxuan;

import app.fm.PlayerStateObserverDefaults;

import cn.zenrevik.kwmusiccar.ui.homezhenxuan.HomeZhenxuanFragment;
import cn.zenrevik.mod.playcontrol.PlayerState;
import cn.zenrevik.mod.playcontrol.PlayerStateManager;

public final class HomeZhenxuanPlayerListener implements PlayerStateManager.PlayerStateChangeObserver {
    /**
     * A strong reference kept for the listener's whole lifetime.
     */
    public final HomeZhenxuanFragment fragment;

    public HomeZhenxuanPlayerListener(HomeZhenxuanFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCoverChanged() {
        PlayerStateObserverDefaults.onCoverChanged(this);
    }

    @Override
    public void onPause() {
        PlayerStateObserverDefaults.onPause(this);
    }

    @Override
    public void onSeek(int position) {
        PlayerStateObserverDefaults.onSeek(this, position);
    }


    @Override
    public final void onStateChanged(PlayerState state) {
        HomeZhenxuanFragment.onPlayerState(this.fragment, state);
    }
}
