/*
 * Pauses or stops playback by a numeric type: 1 and 4 act on the audio player, and 5 on both
 * PlayManager and the music player.
 */
package app.activity;

import account.PlayerManager;
import app.fm.PlayManager;

public final class PlaybackControlHelper {
    public static final PlaybackControlHelper INSTANCE = new PlaybackControlHelper();

    private PlaybackControlHelper() {
    }

    /**
     * Any other type value is ignored without error.
     */
    public final void pausePlayback(int type) {
        if (type == 1 || type == 4) {
            PlayerManager.getAudioPlayer().pause();
        } else if (type == 5) {
            PlayManager.getInstance().pause();
            PlayerManager.getMusicPlayer().pause();
        }
    }

    public final void stopPlayback(int type) {
        if (type == 1 || type == 4) {
            PlayerManager.getAudioPlayer().stop();
        } else if (type == 5) {
            PlayManager.getInstance().stop();
            PlayerManager.getMusicPlayer().stop();
        }
    }
}
