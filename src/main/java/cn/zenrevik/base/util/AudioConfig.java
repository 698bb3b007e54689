package cn.zenrevik.base.util;

/**
 * Audio limits shared by the player and the key helpers.
 */
public final class AudioConfig {

    private static final AudioConfig INSTANCE = new AudioConfig();

    /** Above this bitrate (kbps) a lossless file is stored in the high-resolution container. */
    private final int maxLosslessBitrate = 2000;

    private AudioConfig() {
    }

    public static AudioConfig getInstance() {
        return INSTANCE;
    }

    public int getMaxLosslessBitrate() {
        return maxLosslessBitrate;
    }
}
