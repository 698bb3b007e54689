package cn.zenrevik.base.util;

import android.content.Context;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;

/**
 * Holds short, transient audio focus for a prompt played through the system MediaPlayer, and
 * passes focus changes to the caller's strategy.
 */
public class KwSysMediaPlayerAudioFocusManager {

    /** Decides what the prompt does when focus changes; gets AudioManager focus codes. */
    public interface FocusStrategy {
        void onAudioFocusChange(int focusStatus);
    }

    public interface FocusChangeListener extends FocusStrategy {
    }

    private AudioManager audioManager;
    private AudioManager.OnAudioFocusChangeListener focusListener;
    private AudioFocusRequest focusRequest;

    /** True when focus was granted; then abandonAudioFocus must follow. */
    public boolean requestAudioFocus(Context context, FocusStrategy strategy) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) {
            return false;
        }
        focusListener = strategy::onAudioFocusChange;
        int result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            focusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                    .setAudioAttributes(AudioUtils.buildAudioAttributes())
                    .setOnAudioFocusChangeListener(focusListener)
                    .build();
            result = audioManager.requestAudioFocus(focusRequest);
        } else {
            result = audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        }
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    public void abandonAudioFocus() {
        if (audioManager == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && focusRequest != null) {
            audioManager.abandonAudioFocusRequest(focusRequest);
        } else if (focusListener != null) {
            audioManager.abandonAudioFocus(focusListener);
        }
        focusRequest = null;
        focusListener = null;
    }
}
