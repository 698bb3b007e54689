/*
 * Base player manager that owns one PlayCtrl and the system music-stream volume. Playback calls
 * are forwarded to the current PlayCtrl; when there is none they return neutral values such as 0,
 * -1 or the INIT ordinal. Subclasses supply createPlayCtrl, createCallback and replay. usePlayCtrl
 * builds or rebuilds the PlayCtrl when the player type changes and re-applies the stream type,
 * message handler and audio attributes. init must run before the volume, mute or handler calls,
 * since it sets the AudioManager and message handler, and release drops both the PlayCtrl and the
 * AudioManager.
 */
package playback;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.os.Handler;

import androidx.annotation.NonNull;

import logging.Logger;

import cn.zenrevik.application.App;
import cn.zenrevik.base.util.DeviceUtils2;
import cn.zenrevik.bean.ErrorExtraInfo;
import cn.zenrevik.service.PlayProxy;
import cn.zenrevik.service.remote.manager.IBasePlayManager;

import message.MessageHandler;

import playctrl.PlayCtrl;

import prefs.PreferenceStore;

public abstract class AbsPlayManager implements IBasePlayManager {

    /**
     * -1 means not read yet; getMaxVolumeValue fills it on first use.
     */
    private int maxVolume = -1;
    private AudioAttributes audioAttributes;

    private AudioManager audioManager;
    protected PlayCtrl playCtrl;
    private MessageHandler playSetting;

    /**
     * A value of 0 or less means no explicit choice, and getCurrentPlayerType then falls back to
     * the device default.
     */
    private int playerType = 0;
    private int serverPlayerType;

    private int streamType = AudioManager.STREAM_MUSIC;
    /**
     * Type used to build the current PlayCtrl; usePlayCtrl compares it with the current type to
     * decide whether to rebuild.
     */
    private int lastPlayerType;
    private boolean paused = false;

    private boolean released = false;
    private boolean prepared = false;

    /**
     * Volume to restore on unmute, written by setMute when muting and by setVolume.
     */
    private int savedVolume;

    /**
     * Reads the stream maximum once and caches it. If the read throws, for example before init,
     * the value stays -1 and is retried on the next call. Meanwhile setVolume rejects every value,
     * since any volume of 0 or more exceeds -1.
     */
    private int getMaxVolumeValue() {
        if (this.maxVolume < 0) {
            try {
                this.maxVolume = this.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return this.maxVolume;
    }

    /**
     * Only records the type and lets the subclass's replay restart. usePlayCtrl rebuilds the
     * PlayCtrl when this type differs from lastPlayerType.
     */
    @Override
    public void changePlayer(int playerType) {
        Logger.info("AbsPlayManager", "changePlayer: " + playerType);
        this.playerType = playerType;
        replay();
    }

    @Override
    public int getAudioSessionId() {
        if (this.playCtrl != null) {
            return this.playCtrl.getAudioSessionId();
        }
        return -1;
    }

    @Override
    public int getBufferPos() {
        if (getPlayCtrl() == null) {
            return 0;
        }
        return getPlayCtrl().getBufferPos();
    }

    @Override
    public int getCurrentPlayerType() {
        Logger.info("AbsPlayManager", "getCurrentPlayerType playerType:" + this.playerType + "serverPlayerType:" + this.serverPlayerType);
        if (this.playerType > 0) {
            return this.playerType;
        }
        return DeviceUtils2.getDefaultPlayerType();
    }

    @Override
    public int getCurrentPos() {
        if (getPlayCtrl() == null) {
            return 0;
        }
        return getPlayCtrl().getCurrentPos();
    }

    @Override
    public int getDuration() {
        if (getPlayCtrl() == null) {
            return 0;
        }
        return getPlayCtrl().getDuration();
    }

    @Override
    public int getMaxVolume() {
        return getMaxVolumeValue();
    }

    @Override
    public int getPreparingPercent() {
        if (getPlayCtrl() == null) {
            return 0;
        }
        return getPlayCtrl().getPreparingPercent();
    }

    @Override
    public float getSpeed() {
        if (this.playCtrl != null) {
            return this.playCtrl.getSpeed();
        }
        return 0.0F;
    }

    /**
     * Reports the INIT ordinal when there is no PlayCtrl.
     */
    @Override
    public int getStatus() {
        if (getPlayCtrl() == null) {
            return PlayProxy.Status.INIT.ordinal();
        }
        return getPlayCtrl().getStatus();
    }

    @Override
    public int getVolume() {
        return this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * Mute is derived from the music-stream volume being 0, not from a stored flag.
     */
    @Override
    public boolean isMute() {
        return (this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0);
    }

    protected abstract PlayCtrl createPlayCtrl(int playerType);

    /**
     * Requires init to have set playSetting.
     */
    protected Handler getHandler() {
        return this.playSetting.getHandler();
    }

    /**
     * Called for each notification instead of being stored.
     */
    @NonNull
    protected abstract PlayCallback createCallback();

    @Override
    public void pause() {
        if (getPlayCtrl() == null) {
            Logger.info("AbsPlayManager", "[pause] playerPlayCtrl == null");
            return;
        }
        Logger.info("AbsPlayManager", "[pause]");
        getPlayCtrl().pause(true);
    }

    /**
     * Stores the message handler later passed to each PlayCtrl and obtains the AudioManager; if
     * that fails, the AudioManager stays null. Also reads the stored player-type preference into
     * serverPlayerType.
     */
    public void init(MessageHandler playSetting) {
        this.playSetting = playSetting;
        try {
            this.audioManager = (AudioManager) App.getApplication().getSystemService(Context.AUDIO_SERVICE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        this.serverPlayerType = PreferenceStore.getInt("key_player_type", 0);
    }

    protected void stopWithCode(int errorCode) {
        stopWithError(errorCode, null);
    }

    /**
     * Releases the PlayCtrl and drops the references.
     */
    @Override
    public void release() {
        Logger.info("AbsPlayManager", "release");
        if (playCtrl != null) {
            playCtrl.release();
        }
        playCtrl = null;
        // After this, init must run again before getVolume, isMute, setMute or setVolume, which
        // use audioManager directly.
        audioManager = null;
    }

    /**
     * Resumes only from PAUSE; any other status, or no PlayCtrl, is a no-op.
     */
    @Override
    public void resume() {
        if (getPlayCtrl() == null || getPlayCtrl().getStatus() != PlayProxy.Status.PAUSE.ordinal()) {
            Logger.info("AbsPlayManager", "[resume] playCtrl is null");
            return;
        }
        Logger.info("AbsPlayManager", "playCtrl resume ");
        getPlayCtrl().resume();
    }

    /**
     * Only reports the failure through a callback; the PlayCtrl itself is left as it is.
     */
    protected void stopWithError(int errorCode, ErrorExtraInfo errorExtraInfo) {
        createCallback().notifyFailed(errorCode, errorExtraInfo);
    }

    @Override
    public void seek(int pos) {
        if (getPlayCtrl() != null) {
            getPlayCtrl().seek(pos);
        }
    }

    /**
     * Stored so that usePlayCtrl can apply it to a PlayCtrl created later.
     */
    @Override
    public void setAudioAttributes(AudioAttributes audioAttributes) {
        this.audioAttributes = audioAttributes;
        if (playCtrl != null) {
            playCtrl.setAudioAttributes(audioAttributes);
        }
    }

    @Override
    public void setAudioFadeout(long start, long duration, int mode) {
        if (this.playCtrl != null) {
            this.playCtrl.setAudioFadeout(start, duration, mode);
        }
    }

    /**
     * Acts only when the requested state differs from the stream's state. Muting saves the current
     * volume and sets the stream to 0, and unmuting restores savedVolume. Listeners are told only
     * when the state changes.
     */
    @Override
    public void setMute(boolean mute) {
        boolean currentMute = isMute();
        if (mute != currentMute) {
            if (mute) {
                savedVolume = this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                this.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
            } else {
                this.audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
                this.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
            }
            createCallback().setMute2(mute);
        }
    }

    /**
     * Multiplies rate by 100 for both channels, so 0.5 gives 50 and 50; any exception, including
     * one from a missing PlayCtrl, is ignored.
     */
    @Override
    public void setPlayerVolumeRate(float rate) {
        try {
            playCtrl.setVolume(rate * 100, rate * 100);
        } catch (Exception e) {
        }
    }

    @Override
    public void setRubberBandPitch(int pitch) {
        if (this.playCtrl != null) {
            this.playCtrl.setRubberBandPitch(pitch);
        }
    }

    @Override
    public void setSpeed(float speed) {
        if (this.playCtrl != null) {
            this.playCtrl.setSpeed(speed);
        }
    }

    /**
     * Stored so that usePlayCtrl can apply it to a PlayCtrl created later.
     */
    @Override
    public void setStreamType(int streamType) {
        this.streamType = streamType;
        if (this.playCtrl != null) {
            this.playCtrl.setStreamType(streamType);
        }
    }

    @Override
    public void setVocalAccompMixWeight(float vocal, float mixWeight) {
        if (this.playCtrl != null) {
            this.playCtrl.setVocalAccompMixWeight(vocal, mixWeight);
        }
    }

    @Override
    public void setVoiceBalance(int volumeRight, int volumeLeft) {
        if (this.playCtrl != null) {
            this.playCtrl.setVolume(volumeRight, volumeLeft);
        }
    }

    /**
     * Ignores out-of-range or unchanged values. savedVolume is set before the mute toggle so that
     * unmuting restores the new level. When muted, setVolume(5) calls setMute(false), which
     * restores 5. At 7 unmuted, setVolume(0) calls setMute(true), which saves 7, so a later unmute
     * returns to 7. The stream is then set with FLAG_PLAY_SOUND and listeners get the new volume.
     */
    @Override
    public void setVolume(int volume) {
        if (volume < 0 || volume > getMaxVolumeValue()) {
            return;
        }
        if (volume == getVolume()) {
            return;
        }
        boolean oldMute = isMute();
        savedVolume = volume;


        if ((volume > 0) == oldMute) {
            setMute(!oldMute);
        }
        this.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_PLAY_SOUND);
        createCallback().setVolume2(volume);
    }

    @Override
    public void stop() {
        Logger.info("AbsPlayManager", "playProcess -> playManager stop");
        if (getPlayCtrl() != null) {
            getPlayCtrl().stop(false);
        }
    }

    /**
     * Inverts the flag: callers pass whether pre-start failed, and the callback receives whether
     * it succeeded.
     */
    protected void notifyPreStart2(boolean preStartFailed) {
        createCallback().notifyPreStart(!preStartFailed);
    }

    protected abstract void replay();

    @Override
    public void updateVolume() {
        createCallback().setMute2(isMute());
        createCallback().setVolume2(getVolume());
    }

    protected PlayCtrl getPlayCtrl() {
        return this.playCtrl;
    }

    /**
     * Rebuilds when the current player type differs from the one used last, releasing the old
     * PlayCtrl first. The stream type, message handler and audio attributes are applied on every
     * call, so a new PlayCtrl starts with them.
     */
    protected void usePlayCtrl() {
        if (lastPlayerType != getCurrentPlayerType()) {
            if (playCtrl != null) {
                playCtrl.release();
                playCtrl = null;
            }
        }
        if (playCtrl == null) {
            Logger.info("AbsPlayManager", "usePlayCtrl currentPlayCtrl is null");
            // lastPlayerType changes only when a PlayCtrl is created.
            playCtrl = createPlayCtrl(lastPlayerType = getCurrentPlayerType());
        }
        playCtrl.setStreamType(this.streamType);
        playCtrl.setMessageHandler(this.playSetting);
        if (audioAttributes != null) {
            setAudioAttributes(audioAttributes);
        }
    }
}
