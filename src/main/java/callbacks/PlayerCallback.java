package callbacks;

import cn.zenrevik.bean.ErrorExtraInfo;

/**
 * What a player owner hears about the content it plays: start, progress, buffering, the end, and
 * errors.
 */
public interface PlayerCallback {
    /** Playback really started. */
    void onPrepared();

    void onPlayStateChanged(boolean isPlay, String msg);

    void onResume();

    void onProgress(int currPos, int duration, int playPercent);

    void onBufferStart();

    void onBufferProgress(int percent, int dwSpeed);

    /** Stopped before the end. */
    void onPlayFinished();

    void onPlayEnd();

    /** Played to the end. */
    void onCompletion();

    /** The content now plays from this address (a finished download, for instance). */
    void onSourceChanged(String url);

    void onIndexChanged(int index);

    void onPlayError(int errorCode, ErrorExtraInfo extraInfo);

    /** The server refused the account's session. */
    void AntiStealing_InvalidSid(int errorCode, int reason);

    void onVisualizerData(double[] freq, double[] spect);
}
