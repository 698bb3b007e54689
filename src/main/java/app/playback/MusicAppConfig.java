package app.playback;

import android.content.Intent;

/**
 * The pay module's hook into the media session service: it sees each start command.
 */
public interface MusicAppConfig {
    void handleStartCommand(Intent intent, int flags, int startId);
}
