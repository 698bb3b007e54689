package app.fm;

import cn.zenrevik.mod.playcontrol.PlayerStateManager;

/**
 * The default bodies of PlayerStateManager.PlayerStateListener's callbacks, for a listener that
 * hands a callback on to them. Like the interface's defaults, they do nothing.
 */
public class PlayerStateListenerDefaults {

    public static void onCoverChanged(PlayerStateManager.PlayerStateListener listener) {
    }

    public static void onSeek(PlayerStateManager.PlayerStateListener listener, int position) {
    }

    public static void onPause(PlayerStateManager.PlayerStateListener listener) {
    }

    public static void onPrepared(PlayerStateManager.PlayerStateListener listener) {
    }

    public static void onBufferingUpdate(PlayerStateManager.PlayerStateListener listener, int percent) {
    }

    public static void onCompleted(PlayerStateManager.PlayerStateListener listener) {
    }

    public static void onPlayerReady(PlayerStateManager.PlayerStateListener listener) {
    }

    public static void onPlayerEvent(PlayerStateManager.PlayerStateListener listener, int event) {
    }

    public static void onPlayerReleased(PlayerStateManager.PlayerStateListener listener) {
    }
}
