/*
 * The listener handed to PlayerFactory.createPlayer, receiving buffering, preparation, start,
 * pause, seek, stop, completion, state, status, track and volume events.
 */
package app.player3;

import cn.zenrevik.service.PlayDelegate;

import app.data.TrackInfo;

public interface PlayerListener {
    void onBufferingUpdate(int percent, int bufferPos);

    void onComplete();

    void onPause();

    void onSeekComplete(int seekTime, long curTime);

    void onPreStart();

    void onStateChanged(int oldState);

    void onStatusChanged(PlayDelegate.Status oldStatus);

    void onStopped();

    void onTrackChanged(TrackInfo oldTrack);

    void onPrepared(int playMethod);

    void onVolumeChanged(float volume);
}
