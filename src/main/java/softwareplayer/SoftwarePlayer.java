/*
 * Wraps one reused MediaPlayer behind MusicPlayer and turns its callbacks into status changes and
 * PlayerListener calls. The platform callbacks, prepareSource and the control methods all change
 * status through setStatus, which tells the listener only when the value differs. The prepared
 * flag is set in onPrepared and cleared by prepareSource, stop and release. It decides whether
 * seeks, starts and getters reach the MediaPlayer or use held values. Speed and pitch are stored
 * and sent again once a source is prepared; gain and the unscaled volumes are stored so that a
 * change to either recomputes the output volume.
 */
package softwareplayer;

import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;

import java.io.IOException;

import app.player3.MusicPlayer;
import app.player3.PlayerListener;
import cn.zenrevik.service.PlayDelegate;
import cn.zenrevik.service.effect.IEffectBean;
import cn.zenrevik.service.remote.kwplayer.Spectrum;
import logging.Logger;

/**
 * Plays one source at a time through the platform MediaPlayer. States are PlayDelegate.Status
 * ordinals. A source is prepared asynchronously and starts as soon as it is prepared; a new source
 * reuses the MediaPlayer. Features the platform player lacks (vocal mixing, spectrum, ultimate
 * sound, effect beans) are accepted and have no effect on the sound.
 */
public class SoftwarePlayer implements MusicPlayer {
    private static final String TAG = "SoftwarePlayer";

    private final PlayerListener listener;
    private final MediaPlayer player = new MediaPlayer();
    /**
     * setStatus is its only writer, so each real change reaches onStateChanged once.
     */
    private volatile PlayDelegate.Status status = PlayDelegate.Status.INIT;
    /**
     * Last percent from the buffering callback, reset to 0 for each new source.
     */
    private volatile int bufferPercent;
    private volatile boolean prepared;
    /**
     * Start position held until the source is prepared; getCurrentPosition reports it meanwhile.
     */
    private int pendingSeek;
    private float speed = 1.0f;
    private float pitch = 1.0f;
    private float gain = 1.0f;
    /**
     * Volumes as the caller gave them, before gain; setGain multiplies them again.
     */
    private float volumeLeft = 1.0f;
    private float volumeRight = 1.0f;

    protected SoftwarePlayer(PlayerListener listener) {
        this.listener = listener;
        player.setOnPreparedListener(mp -> onPrepared());
        player.setOnCompletionListener(mp -> {
            setStatus(PlayDelegate.Status.STOP);
            if (this.listener != null) {
                this.listener.onComplete();
            }
        });
        // Returning true marks the error handled, so MediaPlayer does not also call the completion
        // listener and onComplete does not follow onStopped.
        player.setOnErrorListener((mp, what, extra) -> {
            Logger.warn(TAG, "error what:" + what + " extra:" + extra);
            setStatus(PlayDelegate.Status.STOP);
            if (this.listener != null) {
                this.listener.onStopped();
            }
            return true;
        });
        // getBufferPos turns this percent into milliseconds: 40 percent of a 200000 ms track gives
        // 80000.
        player.setOnBufferingUpdateListener((mp, percent) -> {
            bufferPercent = percent;
            if (this.listener != null) {
                this.listener.onBufferingUpdate(percent, getBufferPos());
            }
        });
        player.setOnSeekCompleteListener(mp -> {
            if (this.listener != null) {
                this.listener.onSeekComplete(mp.getCurrentPosition(), System.currentTimeMillis());
            }
        });
        // BUFFERING_END moves to PLAYING only while still BUFFERING, so a pause made during a
        // stall is not undone.
        player.setOnInfoListener((mp, what, extra) -> {
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                setStatus(PlayDelegate.Status.BUFFERING);
            } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END && status == PlayDelegate.Status.BUFFERING) {
                setStatus(PlayDelegate.Status.PLAYING);
            }
            return false;
        });
    }

    /**
     * Each call builds a new player with its own MediaPlayer, whatever playType is.
     */
    public static MusicPlayer create(PlayerListener listener, int playType) {
        return new SoftwarePlayer(listener);
    }

    private void setStatus(PlayDelegate.Status newStatus) {
        PlayDelegate.Status old = status;
        status = newStatus;
        if (old != newStatus && listener != null) {
            listener.onStateChanged(newStatus.ordinal());
        }
    }

    /**
     * prepared is set first because applyParams does nothing before it. The seek happens before
     * start, so playback begins at the asked position.
     */
    private void onPrepared() {
        prepared = true;
        applyParams();
        if (pendingSeek > 0) {
            player.seekTo(pendingSeek);
        }
        player.start();
        setStatus(PlayDelegate.Status.PLAYING);
        if (listener != null) {
            listener.onPrepared(PlayDelegate.Status.PLAYING.ordinal());
        }
    }

    /** Opens the source and starts it from position (ms) once it is prepared; 0 on success. */
    @Override
    public int prepareSource(String source, int position, int bitrate, String extraInfo) {
        // Clears the last source's state before the MediaPlayer is touched, so getters report the
        // new source as unprepared.
        prepared = false;
        bufferPercent = 0;
        pendingSeek = Math.max(0, position);
        try {
            // reset returns the reused MediaPlayer to idle, the only state in which setDataSource
            // is accepted.
            player.reset();
            player.setDataSource(source);
            // BUFFERING is set before prepareAsync, so onPrepared's PLAYING is always the later of
            // the two changes.
            setStatus(PlayDelegate.Status.BUFFERING);
            player.prepareAsync();
            return 0;
        } catch (IOException | RuntimeException e) {
            Logger.warn(TAG, "prepareSource " + source + " failed: " + e.getMessage());
            setStatus(PlayDelegate.Status.STOP);
            if (listener != null) {
                listener.onStopped();
            }
            return -1;
        }
    }

    /** Switches to another source (event is its address) at position. */
    @Override
    public void reportEvent(String event, long position, String extra) {
        // The position is narrowed to int. The bitrate is 0, and extra goes on as extraInfo.
        prepareSource(event, (int) position, 0, extra);
    }

    @Override
    public int getAudioSessionId() {
        return player.getAudioSessionId();
    }

    @Override
    public int getBufferPos() {
        // The product is taken in long. A 30000000 ms duration times 100 is 3000000000, which
        // would overflow an int.
        return prepared ? (int) ((long) player.getDuration() * bufferPercent / 100) : 0;
    }

    @Override
    public int getCurrentPosition() {
        return prepared ? player.getCurrentPosition() : pendingSeek;
    }

    @Override
    public int getDuration() {
        return prepared ? player.getDuration() : 0;
    }

    @Override
    public int getPreparingPercent() {
        // 100 once prepared; before that, the last buffering percent.
        return prepared ? 100 : bufferPercent;
    }

    @Override
    public float getSpeed() {
        return speed;
    }

    @Override
    public int getPlayerState() {
        return status.ordinal();
    }

    /**
     * After release the MediaPlayer cannot be used again, so this object is finished.
     */
    @Override
    public void release() {
        prepared = false;
        setStatus(PlayDelegate.Status.STOP);
        player.release();
    }

    @Override
    public void seekTo(int position) {
        if (prepared) {
            player.seekTo(position);
        } else {
            // Before preparation the seek is only remembered; onPrepared applies it.
            pendingSeek = position;
        }
    }

    @Override
    public void setBufferRange(long position, long preloadSize, int startOffset) {
    }

    @Override
    public void setBufferSize(int bufferSize) {
    }

    @Override
    public void setVocalAccompMixWeight(float vocalWeight, float accompWeight) {
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        volumeLeft = leftVolume;
        volumeRight = rightVolume;
        // Each channel is clamped to 1, the top of MediaPlayer's range: 0.8 with gain 1.5 gives
        // 1.2, which is sent as 1.
        player.setVolume(Math.min(1f, leftVolume * gain), Math.min(1f, rightVolume * gain));
    }

    @Override
    public void start() {
        // Ignored until prepared; onPrepared starts playback by itself.
        if (prepared) {
            player.start();
            setStatus(PlayDelegate.Status.PLAYING);
        }
    }

    @Override
    public void stop() {
        // Only a player that has left INIT and is not already stopped is stopped and reported. A
        // MediaPlayer state that rejects stop throws IllegalStateException, which is logged while
        // STOP is still reported.
        if (status != PlayDelegate.Status.INIT && status != PlayDelegate.Status.STOP) {
            try {
                player.stop();
            } catch (IllegalStateException e) {
                Logger.warn(TAG, "stop: " + e.getMessage());
            }
            setStatus(PlayDelegate.Status.STOP);
            if (listener != null) {
                listener.onStopped();
            }
        }
        // Cleared in every case, so start and seekTo wait for the next prepareSource.
        prepared = false;
    }

    /** The platform player has no switchable options. */
    @Override
    public boolean setOptionEnabled(int option, boolean enabled) {
        return false;
    }

    @Override
    public void setPlayMode(int mode) {
    }

    @Override
    public void setSpeed(float speed) {
        this.speed = speed;
        applyParams();
    }

    @Override
    public void setAppStatus(int isFront) {
    }

    @Override
    public void setLooping(boolean isLooping) {
        player.setLooping(isLooping);
    }

    @Override
    public void setAudioAttributes(AudioAttributes audioAttributes) {
        // Attributes take effect only when set before preparation, so later calls are dropped.
        if (audioAttributes != null && !prepared) {
            player.setAudioAttributes(audioAttributes);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void setStreamType(int streamType) {
        // The stream type, too, counts only before preparation, so it is refused while a prepare
        // is running or done.
        if (!prepared && status != PlayDelegate.Status.BUFFERING) {
            player.setAudioStreamType(streamType);
        }
    }

    /** Scales the volume; 1 is unchanged. */
    @Override
    public void setGain(float gain) {
        // A gain of zero or below counts as 1. The stored volumes are then sent again with the new
        // gain.
        this.gain = gain <= 0 ? 1.0f : gain;
        setVolume(volumeLeft, volumeRight);
    }

    @Override
    public void setEffectBean(IEffectBean effectBean) {
    }

    @Override
    public void enableSpectrum(boolean enable, Spectrum spectrum) {
    }

    @Override
    public void openUltimateSound() {
    }

    @Override
    public void closeUltimateSound() {
    }

    @Override
    public void setRubberBandPitch(float pitch) {
        // A pitch of zero or below counts as 1.
        this.pitch = pitch <= 0 ? 1.0f : pitch;
        applyParams();
    }

    /** True when it paused; false when there was nothing playing. */
    @Override
    public boolean pause() {
        // Returns false without changing status when unprepared or already paused or stopped.
        if (!prepared || !player.isPlaying()) {
            return false;
        }
        player.pause();
        setStatus(PlayDelegate.Status.PAUSE);
        if (listener != null) {
            listener.onPause();
        }
        return true;
    }

    @Override
    public void resume() {
        start();
    }

    private void applyParams() {
        // PlaybackParams exist only from Android M, so older systems keep normal speed and pitch.
        if (!prepared || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        try {
            boolean playing = player.isPlaying();
            player.setPlaybackParams(new PlaybackParams().setSpeed(speed).setPitch(pitch));
            // Setting params can start playback, so a player that was not playing is paused again.
            // onPrepared starts it right after.
            if (!playing) {
                player.pause();
            }
        } catch (IllegalStateException | IllegalArgumentException e) {
            Logger.warn(TAG, "speed/pitch not applied: " + e.getMessage());
        }
    }
}
