package observer;

import app.listener.BaseListener;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.service.PlayDelegate;
import cn.zenrevik.unkeep.mod.playcontrol.karaoke.KaraokeSettingSrc;

/**
 * Play-control events of the now-playing page, delivered under ObserverKeys.OBSERVER_PLAYCONTROL.
 */
public interface IPlayControlObserver extends BaseListener {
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
}
