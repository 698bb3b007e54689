package app.fm;

import cn.zenrevik.mod.playcontrol.PlayerStateManager;

/**
 * Hands a listener's pause, cover and seek events to the default bodies of the player state
 * listener (PlayerStateListenerDefaults), which do nothing.
 */
public final class PlayerEventRelay {

    private PlayerEventRelay() {
    }

    public static void dispatchPause(PlayerStateManager.PlayerStateListener listener) {
        PlayerStateListenerDefaults.onPause(listener);
    }

    public static void dispatchCoverChanged(PlayerStateManager.PlayerStateListener listener) {
        PlayerStateListenerDefaults.onCoverChanged(listener);
    }

    public static void dispatchSeek(PlayerStateManager.PlayerStateListener listener, int position) {
        PlayerStateListenerDefaults.onSeek(listener, position);
    }
}
