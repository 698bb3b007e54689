package hardwareplayer;

import app.player3.MusicPlayer;
import app.player3.PlayerListener;
import softwareplayer.SoftwarePlayer;

/**
 * Makes the player of type 4, which decodes in the device's hardware: the platform MediaPlayer.
 */
public final class HardwarePlayerProvider {
    public static final HardwarePlayerProvider INSTANCE = new HardwarePlayerProvider();

    private HardwarePlayerProvider() {
    }

    public MusicPlayer create(PlayerListener listener) {
        return SoftwarePlayer.create(listener, 0);
    }
}
