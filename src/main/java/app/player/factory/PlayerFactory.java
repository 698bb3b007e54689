/*
 * createPlayer throws a RuntimeException for every argument, so it never returns a MusicPlayer.
 */
package app.player.factory;

import app.player3.MusicPlayer;
import app.player3.PlayerListener;

public class PlayerFactory {
    public static MusicPlayer createPlayer(PlayerListener playerListener, int playerType) {
        throw new RuntimeException("当前版本不支持腾讯播放器");
    }
}
