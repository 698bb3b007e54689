/*
 * A base AudioDataListener whose callbacks are empty except onMusicAdded, which passes the added
 * music to PlaybackHelper.notifyMusicChanged together with this listener. A subclass overrides
 * only the playback, progress, spectrum, speed or karaoke events it cares about and gets no action
 * for the rest.
 */
package app.player.event;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.service.PlayDelegate;
import cn.zenrevik.unkeep.mod.playcontrol.karaoke.KaraokeSettingSrc;

import app.player.AudioDataListener;
import app.player.PlaybackHelper;

public class EmptyPlayerListener implements AudioDataListener
{

    @Override
    public void onMusicChanged(Music music) {}

    @Override
    public void onMusicAdded(Music music)
    {
        // This listener itself is passed along with the music, and a subclass that overrides
        // onMusicAdded without calling super loses this notification.
        PlaybackHelper.notifyMusicChanged(this, music);
    }

    @Override
    public void onMusicRemoved(Music music) {}

    @Override
    public void onStarted() {}

    @Override
    public void onPaused() {}

    @Override
    public void onResumed() {}

    @Override
    public void onProgressUpdate(int percent) {}

    @Override
    public void onBufferStart() {}

    @Override
    public void onFinished() {}

    @Override
    public void onError(PlayDelegate.ErrorCode errorCode) {}

    @Override
    public void onSeekEnd() {}

    @Override
    public void onMusicStateChanged(Music music, boolean isLoading) {}

    @Override
    public void onReset() {}

    @Override
    public void onIndexChanged(int newIndex) {}

    @Override
    public void onVolumeChanged(float volume) {}

    @Override
    public void onMuteChanged(boolean muted) {}

    @Override
    public void onMusicLoaded(Music music) {}

    @Override
    public void onSpectrumData(double[] re, double[] im) {}

    @Override
    public void onRangeChanged(int offset, int newOffset) {}

    @Override
    public void onMusicDuration(Music music, int duration) {}

    @Override
    public void onLoadResult(boolean isLocalSong, String percent) {}

    @Override
    public void onPlayNext()
    {
        
    }

    @Override
    public void onSpeedChanged(float newSpeedFactor)
    {
        
    }

    @Override
    public void onKaraokeSettingChanged(float newEcho, float newReverb, KaraokeSettingSrc fromSrc)
    {
        
    }
}
