package observer;

import app.player.AudioDataListener;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.service.PlayDelegate;
import cn.zenrevik.unkeep.mod.playcontrol.karaoke.KaraokeSettingSrc;

/**
 * Play-control events of the now-playing page, delivered under ObserverKeys.OBSERVER_PLAYCONTROL.
 * The app sends them as AudioDataListener callbacks, under the names that its other listeners of
 * this key log them by (onMusicRemoved is RealPlay, onMusicDuration ReadyPlay, onIndexChanged
 * Seek, ...); the defaults below hand each one on to its named event.
 */
public interface IPlayControlObserver extends AudioDataListener {
    void onPlayStop(boolean stopped);

    void onKaraokeOpenChanged(boolean open, String src);

    void onListCleared();

    void onFFTDataReceived(double[] leftData, double[] rightData);

    void onPlayPause();

    void onBufferingStart();

    void onPlayContinue();

    void onBufferingFinish();

    void onPlayModeChanged(int mode);

    void onSeekSuccess(int position);

    void onReadyPlay(Music music, int isAutoNext);

    void onKaraokeSettingChanged(float speed, float pitch, KaraokeSettingSrc src);

    void onRealPlay(Music music);

    void onPlayIndexChanged(int index, int reason);

    void onPlayFailed(PlayDelegate.ErrorCode code);

    default void onMuteChanged(boolean muted) { onPlayStop(muted); }

    default void onLoadResult(boolean success, String message) { onKaraokeOpenChanged(success, message); }

    default void onSpectrumData(double[] leftSpectrum, double[] rightSpectrum) { onFFTDataReceived(leftSpectrum, rightSpectrum); }

    default void onPaused() { onPlayPause(); }

    default void onResumed() { onBufferingStart(); }

    default void onStarted() { onPlayContinue(); }

    default void onFinished() { onBufferingFinish(); }

    default void onIndexChanged(int position) { onSeekSuccess(position); }

    default void onMusicDuration(Music music, int source) { onReadyPlay(music, source); }

    default void onMusicRemoved(Music music) { onRealPlay(music); }

    default void onError(PlayDelegate.ErrorCode errorCode) { onPlayFailed(errorCode); }

    default void onBufferStart() { }

    default void onMusicAdded(Music music) { }

    default void onMusicChanged(Music music) { }

    default void onMusicLoaded(Music music) { }

    default void onMusicStateChanged(Music music, boolean state) { }

    default void onPlayNext() { }

    default void onProgressUpdate(int progress) { }

    default void onRangeChanged(int start, int end) { }

    default void onReset() { }

    default void onSeekEnd() { }

    default void onSpeedChanged(float speed) { }

    default void onVolumeChanged(float volume) { }
}
