/*
 * Playback contract for the players PlayerFactory returns. It covers preparing a source, transport
 * control (start, pause, resume, seek, stop, release) and position, duration, buffer and state
 * queries. It also covers output settings such as volume, speed, pitch, gain, looping, audio
 * attributes, effects and spectrum. Callers hold only this interface, so the software, hardware or
 * extra implementation is chosen by player type at creation.
 */
package app.player3;

import android.media.AudioAttributes;

import cn.zenrevik.service.effect.IEffectBean;
import cn.zenrevik.service.remote.kwplayer.Spectrum;

public interface MusicPlayer {
    int getAudioSessionId();

    int getBufferPos();

    int getCurrentPosition();

    int getDuration();

    int getPreparingPercent();

    float getSpeed();

    int getPlayerState();

    int prepareSource(String source, int flags, int bitrate, String extraInfo);

    void release();

    void seekTo(int position);

    void setBufferRange(long position, long preloadSize, int startOffset);

    void setBufferSize(int bufferSize);

    void reportEvent(String event, long position, String extra);

    void setVocalAccompMixWeight(float vocalWeight, float accompWeight);

    void setVolume(float leftVolume, float rightVolume);

    void start();

    void stop();

    boolean setOptionEnabled(int option, boolean enabled);

    void setPlayMode(int volumeControlLevel);

    void setSpeed(float speed);

    void setAppStatus(int isFront);

    void setLooping(boolean isLooping);

    void setAudioAttributes(AudioAttributes audioAttributes);

    void setStreamType(int streamType);

    void setGain(float gain);

    // 音效
    void setEffectBean(IEffectBean effectBean);
    // 频谱
    void enableSpectrum(boolean enable, Spectrum spectrum);

    void openUltimateSound();

    void closeUltimateSound();

    void setRubberBandPitch(float pitch);

    boolean pause();

    void resume();
}
