/*
 * Declares the controls one player exposes to the play service: switching and reading its player
 * type; reading session, buffer, position, duration, preparing progress, speed, status and volume;
 * transport commands and release; and output settings such as attributes, fade-out, mute, volume
 * rate, pitch, stream type, vocal mix and balance.
 */
package cn.zenrevik.service.remote.manager;

import android.media.AudioAttributes;

/**
 * One player of the play service as the service drives it: transport, position, volume and the
 * player settings.
 */
public interface IBasePlayManager {
    void changePlayer(int playerType);

    int getCurrentPlayerType();

    int getAudioSessionId();

    int getBufferPos();

    int getCurrentPos();

    int getDuration();

    int getPreparingPercent();

    float getSpeed();

    int getStatus();

    int getMaxVolume();

    int getVolume();

    boolean isMute();

    void pause();

    void resume();

    void seek(int pos);

    void stop();

    void release();

    void setAudioAttributes(AudioAttributes audioAttributes);

    void setAudioFadeout(long start, long duration, int mode);

    void setMute(boolean mute);

    void setPlayerVolumeRate(float rate);

    void setRubberBandPitch(int pitch);

    void setSpeed(float speed);

    void setStreamType(int streamType);

    void setVocalAccompMixWeight(float vocal, float accompaniment);

    /**
     * Takes the right volume before the left.
     */
    void setVoiceBalance(int volumeRight, int volumeLeft);

    void setVolume(int volume);

    void updateVolume();
}
