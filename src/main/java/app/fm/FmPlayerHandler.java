package app.fm;

import cn.zenrevik.mod.playcontrol.PlayerStateManager;

/**
 * Hands a radio listener's pause, cover and seek events to the default bodies of the player state
 * listener (PlayerStateListenerDefaults), which do nothing.
 */
public final class FmPlayerHandler {

    private FmPlayerHandler() {
    }

    public static void pause(PlayerStateManager.PlayerStateListener listener) {
        PlayerStateListenerDefaults.onPause(listener);
    }

    public static void coverChanged(PlayerStateManager.PlayerStateListener listener) {
        PlayerStateListenerDefaults.onCoverChanged(listener);
    }

    public static void seek(PlayerStateManager.PlayerStateListener listener, int position) {
        PlayerStateListenerDefaults.onSeek(listener, position);
    }
}
