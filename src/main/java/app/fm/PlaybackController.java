/*
 * Keeps its own copy of an FM content list and a current index, hands the content at that index to
 * the FM play proxy, and turns the proxy's callbacks into FmListener notices sent through the
 * event bus. init registers this object as the proxy's delegate. playAt calls init again while no
 * proxy is held, so a list can be set before init has run. When a content completes, the same
 * index plays again in loop mode; otherwise the next one plays, wrapping to the first. Player
 * error codes are mapped to ErrorCode before listeners hear of them.
 */
package app.fm;

import java.util.ArrayList;
import java.util.List;

import app.player.FmListener;
import cn.zenrevik.base.bean.fm.FMContent;
import cn.zenrevik.bean.ErrorExtraInfo;
import cn.zenrevik.service.FmPlayProxy;
import cn.zenrevik.service.MainService;
import cn.zenrevik.service.PlayDelegate;
import event.EventBus;
import event.EventKeys;
import logging.Logger;

/**
 * The FM player: plays a list of FM contents through the play service's FM player, one after
 * another (or the same one again in loop mode), and tells the FM listeners what it does.
 */
@Deprecated
public class PlaybackController implements PlayControl, PlayDelegate {
    private static final String TAG = "FmPlayControl";

    /**
     * The list is owned here. setPlayList copies the caller's list into it, and getPlayList hands
     * out this same object, so editing the returned list changes what onNext and onCompletion
     * play.
     */
    private final List<FMContent> playList = new ArrayList<>();
    /**
     * -1 means no content has been chosen. playAt sets the index before it calls the proxy, so the
     * index moves even when playing fails.
     */
    private int currentIndex = -1;
    private boolean oneLoop;
    private FmPlayProxy proxy;

    @Override
    public void init() {
        proxy = MainService.getFmPlayProxy();
        if (proxy != null) {
            proxy.setPlayDelegate(this);
        } else {
            Logger.w(TAG, "no FM player");
        }
    }

    @Override
    public boolean setPlayList(List<FMContent> list, int curIndex) {
        // A bad index returns false before the copy, so the previous list and index stay as they
        // were.
        if (list == null || curIndex < 0 || curIndex >= list.size()) {
            return false;
        }
        // This check matters when the caller passes back the list from getPlayList. Clearing it
        // first would empty the source too, and addAll would then add nothing.
        if (list != playList) {
            playList.clear();
            playList.addAll(list);
        }
        return playAt(curIndex);
    }

    private boolean playAt(int index) {
        if (proxy == null) {
            init();
        }
        if (proxy == null || index < 0 || index >= playList.size()) {
            return false;
        }
        currentIndex = index;
        final FMContent content = playList.get(index);
        // Listeners hear of the new content before playFm is called, whatever result playFm then
        // gives.
        notifyListeners(ob -> ob.onFmContentChanged(content));
        // Only SUCCESS gives true. Any other code returns false and sends no notice of its own.
        return proxy.playFm(content) == FmPlayProxy.ErrorCode.SUCCESS;
    }

    @Override
    public List<FMContent> getPlayList() {
        return playList;
    }

    @Override
    public FMContent getCurrentContent() {
        return currentIndex >= 0 && currentIndex < playList.size() ? playList.get(currentIndex) : null;
    }

    @Override
    public int getCurrentIndex() {
        return currentIndex;
    }

    @Override
    public boolean continuePlay() {
        if (proxy == null || getCurrentContent() == null) {
            return false;
        }
        // From PAUSE, the proxy's resume is tried first, with a callback that restarts the current
        // content through playAt. In any other status, playAt starts the content again directly.
        if (getStatus() == Status.PAUSE) {
            return proxy.resume(() -> playAt(currentIndex));
        }
        return playAt(currentIndex);
    }

    @Override
    public void seekTo(long time) {
        if (proxy != null) {
            proxy.seek((int) time);
        }
    }

    @Override
    public void setLoop(boolean isOneLoop) {
        oneLoop = isOneLoop;
    }

    @Override
    public void stop() {
        if (proxy != null) {
            proxy.stop();
        }
    }

    @Override
    public void pause() {
        if (proxy != null) {
            proxy.pause();
        }
    }

    @Override
    public void release() {
        // The proxy and the loop flag are kept, so a later setPlayList plays without a new init.
        stop();
        playList.clear();
        currentIndex = -1;
    }

    /** Plays the next content, the first after the last. */
    @Override
    public void onNext() {
        if (!playList.isEmpty()) {
            // With 3 contents and index 2, (2 + 1) % 3 gives 0. From -1 it also gives 0, the first
            // content.
            playAt((currentIndex + 1) % playList.size());
        }
    }

    @Override
    public Status getStatus() {
        // Without a proxy the status is INIT, so isPlaying and isPaused both report false.
        return proxy == null ? Status.INIT : proxy.getStatus();
    }

    @Override
    public boolean isPlaying() {
        Status status = getStatus();
        return status == Status.PLAYING || status == Status.BUFFERING;
    }

    @Override
    public boolean isPaused() {
        return getStatus() == Status.PAUSE;
    }

    private interface Notice {
        void call(FmListener listener);
    }

    private static void notifyListeners(final Notice notice) {
        // ob is inherited from EventBus.EventCallback, not declared here.
        EventBus.getInstance().notifyListeners(EventKeys.FM_LISTENER, new EventBus.EventCallback<FmListener>() {
            @Override
            public void call() {
                notice.call(ob);
            }
        });
    }

    // ---- the FM player's events ----

    @Override
    public void onPrepared() {
        notifyListeners(FmListener::onFmStarted);
    }

    @Override
    public void onPlayStateChanged(boolean isPlay, String msg) {
        // Only a change to not playing is passed on, as a pause. Starts are reported by onPrepared
        // and onResume instead.
        if (!isPlay) {
            notifyListeners(FmListener::onFmPaused);
        }
    }

    @Override
    public void onResume() {
        notifyListeners(FmListener::onFmStarted);
    }

    @Override
    public void onProgress(int currPos, int duration, int playPercent) {
    }

    @Override
    public void onBufferStart() {
    }

    @Override
    public void onBufferProgress(int percent, int dwSpeed) {
    }

    @Override
    public void onPlayFinished() {
    }

    @Override
    public void onPlayEnd() {
    }

    /** A finished content plays again in loop mode, else the next one plays. */
    @Override
    public void onCompletion() {
        // Listeners get onFmFinished before the next content is chosen. If that content then
        // plays, onFmContentChanged follows.
        notifyListeners(FmListener::onFmFinished);
        if (oneLoop) {
            playAt(currentIndex);
        } else {
            onNext();
        }
    }

    @Override
    public void onSourceChanged(String url) {
    }

    @Override
    public void onIndexChanged(int index) {
    }

    @Override
    public void onPlayError(int errorCode, ErrorExtraInfo extraInfo) {
        // Codes below 0 or at or above values().length map to UNKNOWN, so fromIndex only sees
        // indexes that exist. For example, -1 becomes UNKNOWN.
        final ErrorCode code = errorCode >= 0 && errorCode < ErrorCode.values().length
                ? ErrorCode.fromIndex(errorCode) : ErrorCode.UNKNOWN;
        notifyListeners(ob -> ob.onFmError(code));
    }

    @Override
    public void AntiStealing_InvalidSid(int errorCode, int reason) {
    }

    @Override
    public void onVisualizerData(double[] freq, double[] spect) {
    }
}
