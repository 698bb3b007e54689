package playctrl;

import android.media.AudioAttributes;

import message.MessageHandler;

/**
 * One player as a play manager drives it: transport, position and the settings that a manager
 * reapplies whenever it creates a new one.
 */
public interface PlayCtrl {
    int getAudioSessionId();

    int getBufferPos();

    int getCurrentPos();

    int getDuration();

    int getPreparingPercent();

    float getSpeed();

    int getStatus();

    void pause(boolean notify);

    void resume();

    void seek(int pos);

    void stop(boolean update);

    void release();

    void setAppStatus(int state);

    void setAudioAttributes(AudioAttributes audioAttributes);

    void setMessageHandler(MessageHandler handler);

    void setPlayRange(long start, long end, int mode);

    void setRubberBandPitch(float keyPitch);

    void setSpeed(float speed);

    void setStreamType(int streamType);

    void setVocalAccompMixWeight(float vocalWeight, float accompWeight);

    void setVolume(float left, float right);

    void openUltimateSound();

    void closeUltimateSound();

    /** A player that cannot fade keeps playing at its volume. */
    default void setAudioFadeout(long start, long duration, int mode) {
    }
}
