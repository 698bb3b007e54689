/*
 * Wraps a MusicPlayer created on demand by PlayerFactory, caching playback settings so they can be
 * applied whenever a player exists. Setters store values in fields and forward them only when a
 * player is present. playSource then builds a player and replays the cached stream type, looping,
 * buffer mode, spectrum, audio attributes, tempo, volume and mix weights onto it. stop detaches
 * and releases the player, so the next playSource starts fresh. Subclasses supply the listener
 * through getPlayDelegate and may receive log-scaled spectrum data through onFftData.
 */
package cn.zenrevik.service;

import android.media.AudioAttributes;

import logging.Logger;
import message.MessageHandler;
import playctrl.PlayCtrl;
import app.player3.MusicPlayer;
import app.player3.PlayerFactory;
import app.player3.PlayerListener;
import cn.zenrevik.service.remote.kwplayer.Spectrum;

import java.io.IOException;

public abstract class AbsPlayCtrl implements PlayCtrl, Spectrum {
    /**
     * Only a positive size is applied, through setPlayMode, when playSource creates a player.
     */
    private int bufferSize;
    /**
     * Passed to setLooping on each newly created player.
     */
    private boolean prepareFlag;
    private int streamType;
    private boolean fftReceiveEnabled;
    protected MusicPlayer player;
    /**
     * The default of 100 becomes 1.0 for player types other than 1, because applyVolume divides by
     * 100.
     */
    private float volumeRight = 100;
    private float volumeLeft = 100;

    /**
     * Both weights start at 1.0, and playSource pushes them to a new player only if either one
     * differs from that.
     */
    private float vocalWeight = 1.0f;
    private float accompWeight = 1.0f;
    protected boolean pauseFailed = false;
    public int playerType;
    private AudioAttributes audioAttributes;
    // Applied once a player is created; -1 means nothing pending
    private float pendingTempo = -1.0f;

    private MessageHandler messageHandler;

    public AbsPlayCtrl(int playerType) {
        this.playerType = playerType;
    }

    private MusicPlayer createPlayer(int musicBitrate) {
        return PlayerFactory.createPlayer(playerType, getPlayDelegate(), musicBitrate);
    }

    /**
     * Status callbacks from pause and resume fire only when a delegate exists and the player type
     * is 1 or 4.
     */
    private boolean isTransportActive() {
        return getPlayDelegate() != null && (getPlayerType() == 1 || getPlayerType() == 4);
    }

    /**
     * With no player the value is held in pendingTempo until playSource creates one.
     */
    public void setTempo(float speedS) {
        // The value goes to the player's setGain, both here and when playSource replays
        // pendingTempo.
        if (player != null) {
            player.setGain(speedS);
        } else {
            pendingTempo = speedS;
        }
    }

    public void setPrepareFlag(boolean flag) {
        prepareFlag = flag;
    }

    public void setBufferSize(int size) {
        bufferSize = size;
    }

    @Override
    public void setPlayRange(long pos1, long pos2, int mode) {
        if (player != null) {
            player.setBufferRange(pos1, pos2, mode);
        }
    }

    @Override
    public void closeUltimateSound() {
        if (player != null) {
            player.closeUltimateSound();
        }
    }

    @Override
    public int getAudioSessionId() {
        if (player != null) {
            return player.getAudioSessionId();
        } else {
            Logger.log("AbsPlayCtrl", "暂不支持");
            return -1;
        }
    }

    @Override
    public int getBufferPos() {
        // Reports 0 when there is no player, and also while the player is in INIT or STOP, so
        // stale positions are not exposed.
        if (player == null) {
            return 0;
        }
        int status = getStatus();
        if (status == PlayDelegate.Status.INIT.ordinal() || status == PlayDelegate.Status.STOP.ordinal()) {
            return 0;
        } else {
            return player.getBufferPos();
        }
    }

    @Override
    public int getCurrentPos() {
        if (player == null) {
            return 0;
        }
        int status = getStatus();
        if (status == PlayDelegate.Status.INIT.ordinal() || status == PlayDelegate.Status.STOP.ordinal()) {
            return 0;
        } else {
            return player.getCurrentPosition();
        }
    }

    @Override
    public int getDuration() {
        if (player == null) {
            return 0;
        }
        int status = getStatus();
        if (status == PlayDelegate.Status.INIT.ordinal() || status == PlayDelegate.Status.STOP.ordinal()) {
            return 0;
        } else {
            return player.getDuration();
        }
    }

    @Override
    public int getPreparingPercent() {
        if (player == null) {
            return 0;
        } else {
            return player.getPreparingPercent();
        }
    }

    @Override
    public float getSpeed() {
        if (player != null) {
            return player.getSpeed();
        } else {
            return 1.0f;
        }
    }

    @Override
    public void setAppStatus(int state) {
        if (player != null) {
            player.setAppStatus(state);
        }
    }

    @Override
    public int getStatus() {
        // With no player this returns the INIT ordinal, which makes the position getters above
        // return 0.
        if (player == null) {
            return PlayDelegate.Status.INIT.ordinal();
        }
        return player.getPlayerState();
    }

    @Override
    public void setMessageHandler(MessageHandler handler) {
        Logger.log("AbsPlayCtrl", "setMessageHandler");
        messageHandler = handler;
    }

    @Override
    public void pause(boolean notify) {
        if (player != null) {
            // pauseFailed is true when there is no player or when the player's pause returns
            // false, and it is left for subclasses to read.
            pauseFailed = !player.pause();
            // The delegate hears about the pause only when the caller asks for it and
            // isTransportActive holds.
            if (notify && isTransportActive()) {
                getPlayDelegate().onStatusChanged(PlayDelegate.Status.PAUSE);
            }
        } else {
            pauseFailed = true;
        }
        Logger.info("AbsPlayCtrl", "pause kwPlayer is " + player + " pauseFailed: " + pauseFailed);
    }


    @Override
    public void onFFXData(double[] fftA, double[] fftB) {
        // The same flag that setFFTDataEnableReceive sends to the player also drops any data that
        // still arrives after receiving is turned off.
        if ( !fftReceiveEnabled) {
            return;
        }
        // Each array holds interleaved pairs, and each pair becomes one magnitude. An odd length
        // drops the last element, since length / 2 rounds down: 7 values give 3 entries built from
        // indexes 0 to 5.
        double logA[] = new double[fftA.length / 2];
        int index = 0;
        for (int i = 0; i < fftA.length / 2; i++) {
            // Adding 1 before log10 maps a zero magnitude to 0 and keeps every result
            // non-negative; the pair (3, 4) has magnitude 5 and gives log10(6), about 0.78.
            logA[i] = Math.log10(Math.hypot(fftA[index], fftA[index + 1]) + 1);
            index += 2;
        }
        double logB[] = new double[fftB.length / 2];
        index = 0;
        for (int i = 0; i < fftB.length / 2; i++) {
            logB[i] = Math.log10(Math.hypot(fftB[index], fftB[index + 1]) + 1);
            index += 2;
        }
        onFftData(logA, logB);
    }

    //回调
    abstract protected PlayerListener getPlayDelegate();

    @Override
    public void openUltimateSound() {
        if (player != null) {
            player.openUltimateSound();
        }
    }

    /**
     * Returns true when there is no player, so callers treat a missing player as success.
     */
    protected boolean tryPlayerCommand(int command, boolean enable) {
        if (player != null) {
            return player.setOptionEnabled(command, enable);
        }
        return true;
    }

    public MessageHandler getMessageHandler() {
        return messageHandler;
    }

    @Override
    public void release() {
        Logger.log("AbsPlayCtrl", "release: player: " + player);
        if (player != null) {
            player.release();
        }
    }

    @Override
    public void resume() {
        if (player != null) {
            player.start();
            if (isTransportActive()) {
                // A resume is reported through onPrepared with the PLAYING ordinal, not through
                // onStatusChanged.
                getPlayDelegate().onPrepared(PlayDelegate.Status.PLAYING.ordinal());
            }
        }
    }

    protected int getPlayerType() {
        return playerType;
    }

    protected MusicPlayer getPlayer() {
        return player;
    }

    @Override
    public void seek(int pos) {
        if (player != null) {
            player.seekTo(pos);
        }
    }


    @Override
    public void setAudioAttributes(AudioAttributes audioAttributes) {
        // The attributes are stored before the null check so that playSource can reapply them to a
        // player created later.
        this.audioAttributes = audioAttributes;
        if (player != null) {
            player.setAudioAttributes(audioAttributes);
        }
    }


    protected void onFftData(double[] fftA, double[] fftB) {
        // 子类由选择性地实现
    }

    @Override
    public void setFFTDataEnableReceive(boolean enableReceive) {
        Logger.log("AbsPlayCtrl", "setFFTDataEnableReceive enableReceive:" + enableReceive);
        // The flag is cached both to gate onFFXData and so that playSource can enable the spectrum
        // on a new player.
        fftReceiveEnabled = enableReceive;
        if (player != null) {
            player.enableSpectrum(enableReceive, this);
        }
    }

    @Override
    public void setRubberBandPitch(float keyPitch) {
        if (player != null) {
            player.setRubberBandPitch(keyPitch);
        }
    }

    @Override
    public void setSpeed(float speed) {
        if (player != null) {
            player.setSpeed(speed);
        }
    }

    @Override
    public void setStreamType(int streamType) {
        if (player != null) {
            player.setStreamType(streamType);
        }
        // Cached for playSource, which passes it to every newly created player.
        this.streamType = streamType;
    }

    @Override
    public void setVocalAccompMixWeight(float vocalWeight, float accompWeight) {
        this.vocalWeight = vocalWeight;
        this.accompWeight = accompWeight;
        if (player != null) {
            player.setVocalAccompMixWeight(vocalWeight, accompWeight);
        }
    }

    /**
     * Values are cached first, so playSource can apply them to a later player. Player type 1 takes
     * the values as given; other types get them divided by 100, e.g. 50 becomes 0.5.
     */
    @Override
    public void setVolume(float left, float right) {
        volumeLeft = left;
        volumeRight = right;
        // A failure while applying the volume is logged instead of being thrown to the caller.
        try {
            applyVolume();
        } catch (Exception e) {
            Logger.e("AbsPlayCtrl", " m:setVolume ", e);
        }
    }

    /** Player type 1 takes the volume as stored; the others take it divided by 100. */
    private void applyVolume() {
        if (playerType == 1) {
            player.setVolume(volumeLeft, volumeRight);
        } else {
            player.setVolume(volumeLeft / 100, volumeRight / 100);
        }
    }

    @Override
    public void stop(boolean update) {
        if (player != null) {
            // The field is cleared before stop and release run, so calls made during teardown see
            // no player. pendingTempo is reset so that a later playSource does not reapply it.
            MusicPlayer player = this.player;
            this.player = null;
            this.pendingTempo = -1;
            Logger.log("AbsPlayCtrl", "playProcess -> player stop");
            player.stop();
            player.release();
        }
    }

    protected boolean hasPlayer() {
        return player != null;
    }

    public boolean playSource(String url, int pos, int bitrate, String extraInfo) throws IOException {
        Logger.log("AbsPlayCtrl", "playProcess -> play ->  path: " + url + " position:" + pos + " musicBitrate:" + bitrate);
        // When a player already exists, its settings are left as they are; it only receives
        // reportEvent with the new url, position and extra info, and the method returns true.
        if (player != null) {
            Logger.log("AbsPlayCtrl", "playProcess -> play -> kwPlayer playRestart:" + url + " pos:" + pos);
            player.reportEvent(url, pos, extraInfo);
        } else {
            // Settings that shape playback, such as buffer mode, looping, stream type, spectrum
            // and attributes, are applied before prepareSource. Tempo, volume and mix weights are
            // applied after it.
            player = createPlayer(bitrate);
            if (bufferSize > 0) {
                player.setPlayMode(bufferSize);
            }
            player.setLooping(prepareFlag);
            player.setStreamType(streamType);
            if (fftReceiveEnabled) {
                player.enableSpectrum(true, this);
            }
            MusicPlayer player = this.player;
            if (audioAttributes != null) {
                // Passes the cached attributes back through the setter, which forwards them to the
                // newly assigned player.
                setAudioAttributes(audioAttributes);
            }
            player.prepareSource(url, pos, bitrate, extraInfo);
            // A negative value means no tempo is pending, since stop and the field's default both
            // use -1.
            if (pendingTempo >= 0) {
                player.setGain(pendingTempo);
            }
            applyVolume();
            // Weights left at the default of 1.0 are not sent, so the player keeps its own
            // defaults; for example, 0.8 and 1.0 are sent, while 1.0 and 1.0 are not.
            if (accompWeight != 1 || vocalWeight != 1) {
                player.setVocalAccompMixWeight(vocalWeight, accompWeight);
                Logger.log("AbsPlayCtrl", "playProcess -> 设置伴奏比例调节 curVocalWeight：" + vocalWeight + ",curAccWeight:" + accompWeight);
            }
        }
        return true;
    }
}
