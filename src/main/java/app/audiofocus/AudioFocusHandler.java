/*
 * Contract for requesting and abandoning audio focus with a change listener, each returning a
 * boolean.
 */
package app.audiofocus;

import android.media.AudioManager;

public interface AudioFocusHandler {

    boolean requestFocus(AudioManager.OnAudioFocusChangeListener audioFocusListener);

    boolean abandonFocus(AudioManager.OnAudioFocusChangeListener audioFocusListener);
}
