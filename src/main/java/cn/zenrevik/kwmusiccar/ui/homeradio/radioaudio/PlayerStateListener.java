/*
 * Forwards each player-state change from the player state manager to its adapter, which then
 * rebinds every visible row so the play and pause icons follow the current playback.
 */
package cn.zenrevik.kwmusiccar.ui.homeradio.radioaudio;

import androidx.annotation.Nullable;

import cn.zenrevik.mod.playcontrol.PlayerState;
import cn.zenrevik.mod.playcontrol.PlayerStateManager;

public final class PlayerStateListener implements PlayerStateManager.PlayerStateChangeObserver {
    public final RadioAudioAdapter adapter;

    public PlayerStateListener(RadioAudioAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onStateChanged(@Nullable PlayerState playerState) {
        // The state itself is passed along, but the adapter ignores it and rereads the playing
        // status while binding each row.
        RadioAudioAdapter.notifyPlayerState(this.adapter, playerState);
    }

}
