package cn.zenrevik.base.util;

import android.media.AudioAttributes;

/**
 * Keeps the audio attributes that the app's players are set to. Until some are set, players use
 * media usage with music content.
 */
public final class AudioUtils {
    private static volatile AudioAttributes attributes;

    private AudioUtils() {
    }

    public static void setAudioAttributes(AudioAttributes audioAttributes) {
        attributes = audioAttributes;
    }

    public static AudioAttributes buildAudioAttributes() {
        AudioAttributes current = attributes;
        if (current != null) {
            return current;
        }
        return new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build();
    }
}
