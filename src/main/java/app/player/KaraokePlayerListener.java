package app.player;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.service.PlayDelegate;
import cn.zenrevik.unkeep.mod.playcontrol.karaoke.KaraokeSettingSrc;
import app.listener.BaseListener;

/**
 * Broad player callback contract whose twenty-two methods an implementer must all supply, along
 * with BaseListener's. Most signal playback state with no arguments or a single Music, index, flag
 * or float. onRangeChanged gives a start and end int, and onKaraokeSettingChanged gives two floats
 * with a KaraokeSettingSrc. AudioDataListener extends it, so its implementers inherit all of
 * these.
 */
public interface KaraokePlayerListener extends BaseListener {
    void onBufferStart();

    void onError(PlayDelegate.ErrorCode errorCode);

    void onFinished();

    void onIndexChanged(int index);

    void onKaraokeSettingChanged(float firstValue, float secondValue, KaraokeSettingSrc karaokeSettingSrc);

    void onLoadResult(boolean success, String message);

    void onMusicAdded(Music music);

    void onMusicChanged(Music music);

    void onMusicLoaded(Music music);

    void onMusicRemoved(Music music);

    void onMusicStateChanged(Music music, boolean state);

    void onMuteChanged(boolean muted);

    void onPaused();

    void onPlayNext();

    void onProgressUpdate(int progress);

    void onRangeChanged(int start, int end);

    void onReset();

    void onResumed();

    void onSeekEnd();

    void onSpeedChanged(float speed);

    void onStarted();

    void onVolumeChanged(float volume);
}
