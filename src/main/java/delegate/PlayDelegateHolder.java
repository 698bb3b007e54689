/*
 * Keeps one PlayDelegate per player type in a SparseArray and turns each listener callback into
 * one or more calls on the delegate for that type. Events for a type with no delegate are dropped.
 * The lookup and setDelegate synchronize on the holder, but the delegate is called after the lock
 * is released, on whichever thread the service calls from.
 */
package delegate;

import android.util.SparseArray;

import cn.zenrevik.bean.ErrorExtraInfo;
import cn.zenrevik.service.PlayDelegate;

/**
 * The app's one PlayDelegateListener: the play service reports every player here, and each event
 * goes to the PlayDelegate that the proxy of that player type registered.
 */
public final class PlayDelegateHolder extends PlayDelegateListener.Stub {
    private static final PlayDelegateHolder INSTANCE = new PlayDelegateHolder();

    private final SparseArray<PlayDelegate> delegates = new SparseArray<>();

    private PlayDelegateHolder() {
    }

    public static PlayDelegateHolder getInstance() {
        return INSTANCE;
    }

    public synchronized void setDelegate(int type, PlayDelegate delegate) {
        // Replaces any delegate already set for this type; putting null makes later events of that
        // type be dropped.
        delegates.put(type, delegate);
    }

    private synchronized PlayDelegate get(int type) {
        return delegates.get(type);
    }

    @Override
    public void onPreStart(int type, boolean isFileLocal) {
        PlayDelegate d = get(type);
        if (d != null) {
            // Pre-start and waiting for buffering both become onBufferStart, so a delegate cannot
            // tell the two apart.
            d.onBufferStart();
        }
    }

    @Override
    public void onRealStart(int type, long customize) {
        PlayDelegate d = get(type);
        if (d != null) {
            // onPrepared comes before the playing state turns true, so a delegate sees the source
            // as prepared before it is told playback started.
            d.onPrepared();
            d.onPlayStateChanged(true, "start");
        }
    }

    @Override
    public void onPause(int type) {
        PlayDelegate d = get(type);
        if (d != null) {
            d.onPlayStateChanged(false, "pause");
        }
    }

    @Override
    public void onRestart(int type) {
        // A restart is handled exactly as a continue: onResume, then the playing state with
        // "resume".
        onContinue(type);
    }

    @Override
    public void onContinue(int type) {
        PlayDelegate d = get(type);
        if (d != null) {
            d.onResume();
            d.onPlayStateChanged(true, "resume");
        }
    }

    @Override
    public void onStop(int type, boolean playEnd, String playPath) {
        PlayDelegate d = get(type);
        if (d == null) {
            return;
        }
        // playEnd true means the track ran to its end and produces onPlayEnd and then
        // onCompletion; any other stop produces only onPlayFinished. playPath is not passed on.
        if (playEnd) {
            d.onPlayEnd();
            d.onCompletion();
        } else {
            d.onPlayFinished();
        }
    }

    @Override
    public void onFailed(int type, int errorCode, ErrorExtraInfo errorExtraInfo) {
        PlayDelegate d = get(type);
        if (d != null) {
            d.onPlayError(errorCode, errorExtraInfo);
        }
    }

    @Override
    public void onSeek(int type, int positionInSecond) {
    }

    @Override
    public void onPlayProgress(int type, int curPos, int totalTime, int timePlayed) {
        PlayDelegate d = get(type);
        if (d != null) {
            // The product is computed in long because curPos * 100 can pass the int range for
            // large positions. Example: curPos 45, totalTime 180 gives 4500 / 180 = 25. A
            // totalTime of 0 or less gives 0 instead of dividing by zero.
            d.onProgress(curPos, totalTime, totalTime > 0 ? (int) (curPos * 100L / totalTime) : 0);
        }
    }

    @Override
    public void onWaitForBuffering(int type) {
        PlayDelegate d = get(type);
        if (d != null) {
            d.onBufferStart();
        }
    }

    @Override
    public void onWaitForBufferingFinish(int type) {
        PlayDelegate d = get(type);
        if (d != null) {
            // The end of a buffering wait is reported as buffering at 100, with 0 as the second
            // value.
            d.onBufferProgress(100, 0);
        }
    }

    @Override
    public void onSecondBufferStart(int type) {
        onWaitForBuffering(type);
    }

    @Override
    public void onSecondBufferEnd(int type) {
        onWaitForBufferingFinish(type);
    }

    @Override
    public void onDownloadFinished(int type, String path) {
        PlayDelegate d = get(type);
        if (d != null) {
            d.onSourceChanged(path);
        }
    }

    @Override
    public void onPrefetchFinish(int type) {
    }

    @Override
    public void onInvalidSid(int type, int action, int failType) {
        PlayDelegate d = get(type);
        if (d != null) {
            // action and failType are passed on unchanged.
            d.AntiStealing_InvalidSid(action, failType);
        }
    }

    @Override
    public void onInfo(int type, int what, int extra) {
    }

    @Override
    public void onFFTDataReceive(int type, double[] fft, double[] pcm) {
        PlayDelegate d = get(type);
        if (d != null) {
            d.onVisualizerData(fft, pcm);
        }
    }

    /**
     * Mute and volume carry no player type and are not forwarded to any delegate.
     */
    @Override
    public void onSetMute(boolean mute) {
    }

    @Override
    public void onSetVolume(int volume) {
    }
}
