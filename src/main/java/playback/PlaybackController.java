package playback;

import logging.Logger;

/**
 * The play service's record of the app it plays for: its version and publishing channel, set
 * once at the app's start.
 */
public final class PlaybackController {
    private static String versionName;
    private static String channel;

    private PlaybackController() {
    }

    public static void init(String version, String appChannel) {
        versionName = version;
        channel = appChannel;
        Logger.info("PlaybackController", "init version: " + versionName + " channel: " + channel);
    }
}
