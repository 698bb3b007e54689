/*
 * Forwards player-state callbacks without acting on them itself. A state change goes to
 * NowPlayingFragment's static dispatcher together with the held fragment. Pause, cover-change and
 * seek events go to PlayerEventRelay with this listener as the source, and seek events also pass
 * the progress. The listener keeps no state beyond the fragment reference.
 */
package app.nowplaying;

import app.fm.PlayerEventRelay;

import cn.zenrevik.kwmusiccar.ui.nowplaying.NowPlayingFragment;
import cn.zenrevik.mod.playcontrol.PlayerState;
import cn.zenrevik.mod.playcontrol.PlayerStateManager;

public final class NowPlayingStateListener implements PlayerStateManager.PlayerStateChangeObserver {

    public final NowPlayingFragment fragment;

    public NowPlayingStateListener(NowPlayingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onStateChanged(PlayerState state) {
        NowPlayingFragment.dispatchPlayerState(fragment, state);
    }

    @Override
    public void onPause() {
        PlayerEventRelay.dispatchPause(this);
    }

    @Override
    public void onCoverChanged() {
        PlayerEventRelay.dispatchCoverChanged(this);
    }

    @Override
    public void onSeek(int progress) {
        PlayerEventRelay.dispatchSeek(this, progress);
    }
}
