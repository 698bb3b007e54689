/*
 * Relays player state callbacks to a RecommendSongListAdapter. Pause, cover change and seek go to
 * PlayerStateListenerDefaults along with this relay, while any state change redraws every row of
 * the target adapter.
 */
package app.adapter;

import app.fm.PlayerStateListenerDefaults;
import cn.zenrevik.mod.playcontrol.PlayerState;
import cn.zenrevik.mod.playcontrol.PlayerStateManager;

public final class PlayerStateRelay implements PlayerStateManager.PlayerStateListener { public final RecommendSongListAdapter target;
    public PlayerStateRelay(RecommendSongListAdapter act) { this.target = act; }
    @Override public void onPause() { PlayerStateListenerDefaults.onPause(this); }
    @Override public void onCoverChanged() { PlayerStateListenerDefaults.onCoverChanged(this); }
    @Override public void onSeek(int position) { PlayerStateListenerDefaults.onSeek(this, position); }
    @Override public final void onStateChanged(PlayerState st) { target.notifyDataSetChanged(); }
}
