package cn.zenrevik.service;

import app.player3.PlayerListener;
import app.data.TrackInfo;

/**
 * Listens to a player and tells the state notifier: the first start after prepare is the real
 * start, a later one a continue; pauses, buffering, seeks and the end follow.
 */
public class PlayTask implements PlayerListener {
    private final PlayStateNotifier notifier;

    public PlayTask(PlayStateNotifier notifier) {
        this.notifier = notifier;
    }

    /** Called before the play starts, so its first start is reported as the real start. */
    public void prepare() {
        notifier.started = false;
        notifier.buffering = false;
    }

    @Override
    public void onPreStart() {
        notifier.deliver(d -> d.PlayDelegate_PreStart(false));
    }

    @Override
    public void onPrepared(int playMethod) {
        if (!notifier.started) {
            notifier.started = true;
            notifier.deliver(d -> d.PlayDelegate_RealStart(0));
        } else {
            notifier.deliver(d -> d.PlayDelegate_Continue());
        }
    }

    @Override
    public void onStatusChanged(PlayDelegate.Status status) {
        if (status == PlayDelegate.Status.PAUSE) {
            notifier.deliver(d -> d.PlayDelegate_Pause());
        }
    }

    @Override
    public void onStateChanged(int state) {
        if (state == PlayDelegate.Status.BUFFERING.ordinal() && notifier.started) {
            notifier.buffering = true;
            notifier.deliver(d -> d.PlayDelegate_WaitForBuffering());
        } else if (notifier.buffering && state == PlayDelegate.Status.PLAYING.ordinal()) {
            notifier.buffering = false;
            notifier.deliver(d -> d.PlayDelegate_WaitForBufferingFinish());
        }
    }

    @Override
    public void onBufferingUpdate(int percent, int bufferPos) {
    }

    /** The pause reaches the notifier through onStatusChanged, which the play control sends. */
    @Override
    public void onPause() {
    }

    @Override
    public void onSeekComplete(int seekTime, long curTime) {
        notifier.deliver(d -> d.PlayDelegate_Seek(seekTime / 1000));
    }

    @Override
    public void onComplete() {
        notifier.deliver(d -> d.PlayDelegate_Stop(true, ""));
    }

    @Override
    public void onStopped() {
        notifier.deliver(d -> d.PlayDelegate_Stop(false, ""));
    }

    @Override
    public void onTrackChanged(TrackInfo oldTrack) {
    }

    @Override
    public void onVolumeChanged(float volume) {
        notifier.deliver(d -> d.PlayDelegate_SetVolume((int) volume));
    }
}
