package app.fm;

import cn.zenrevik.mod.playcontrol.PlayerStateManager;

/**
 * The default bodies of a player state observer's cover, seek and pause callbacks; like the
 * interface's defaults, they do nothing.
 */
public final class PlayerObserverDefaults {

    private PlayerObserverDefaults() {
    }

    public static void defaultOnSeek(PlayerStateManager.PlayerStateListener listener, int position) {
        PlayerStateListenerDefaults.onSeek(listener, position);
    }

    public static void defaultOnPause(PlayerStateManager.PlayerStateListener listener) {
        PlayerStateListenerDefaults.onPause(listener);
    }

    public static void defaultOnCoverChanged(PlayerStateManager.PlayerStateListener listener) {
        PlayerStateListenerDefaults.onCoverChanged(listener);
    }
}
