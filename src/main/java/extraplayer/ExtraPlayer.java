package extraplayer;

import app.player3.MusicPlayer;
import app.player3.PlayerListener;
import softwareplayer.SoftwarePlayer;

/**
 * The extra decoder player. Its decoder library is not part of this build, so it plays through
 * the platform player that SoftwarePlayer wraps.
 */
public final class ExtraPlayer {

    private ExtraPlayer() {
    }

    public static MusicPlayer create(PlayerListener listener, int playType) {
        return SoftwarePlayer.create(listener, playType);
    }
}
