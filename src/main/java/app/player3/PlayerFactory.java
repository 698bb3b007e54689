/*
 * Picks a MusicPlayer implementation by numeric player type.
 */
package app.player3;

import extraplayer.ExtraPlayer;
import hardwareplayer.HardwarePlayerProvider;
import logging.Logger;
import softwareplayer.SoftwarePlayer;

/**
 * 播放器工厂类
 */
public class PlayerFactory {
    public static MusicPlayer createPlayer(int playerType, PlayerListener listener, int playType) {
        Logger.info("KwPlayerFactory", "createPlayer " + playerType + " musicBitrate:" + playType);
        // Type 2 gives ExtraPlayer, 4 the hardware player without playType, any other value
        // SoftwarePlayer; for example createPlayer(0, l, 1) returns a SoftwarePlayer.
        if (playerType != 2) {
            if (playerType == 4) {
                return HardwarePlayerProvider.INSTANCE.create(listener);
            }
            return SoftwarePlayer.create(listener, playType);
        }
        return ExtraPlayer.create(listener, playType);
    }
}
