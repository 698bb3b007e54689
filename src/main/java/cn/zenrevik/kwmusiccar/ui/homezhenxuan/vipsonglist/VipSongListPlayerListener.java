/*
 * Forwards player state changes to VipSongListAdapter.onPlayerStateChanged along with the adapter,
 * so the grid can follow playback, while seek, pause and cover-change events go to the shared
 * defaults in PlayerObserverDefaults.
 */
package cn.zenrevik.kwmusiccar.ui.homezhenxuan.vipsonglist;

import cn.zenrevik.mod.playcontrol.PlayerState;
import cn.zenrevik.mod.playcontrol.PlayerStateManager;

import app.fm.PlayerObserverDefaults;

public final class VipSongListPlayerListener implements PlayerStateManager.PlayerStateChangeObserver {

    /**
     * Holds the adapter strongly. The fragment calls unregisterListener when its view is
     * destroyed.
     */
    public final VipSongListAdapter adapter;

    public VipSongListPlayerListener(VipSongListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onStateChanged(PlayerState state) {
        VipSongListAdapter.onPlayerStateChanged(adapter, state);
    }

    /**
     * These three callbacks pass this listener to the defaults and keep no state of their own.
     */
    @Override
    public void onSeek(int progress) {
        PlayerObserverDefaults.defaultOnSeek(this, progress);
    }

    @Override
    public void onPause() {
        PlayerObserverDefaults.defaultOnPause(this);
    }

    @Override
    public void onCoverChanged() {
        PlayerObserverDefaults.defaultOnCoverChanged(this);
    }
}
