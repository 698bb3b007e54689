/*
 * Bridges playback events to a single app-supplied FenraLixCallback. register hooks a play-error
 * callback into PlaybackController and attaches an observer to MessageBus under PLAYLIST.
 * unregister undoes both. Each event reads the static listener at the moment it fires and drops
 * the event when the listener is null. Because of this, setListener can be called before or after
 * register. Preload requests are the one event that does not go to the listener: they loop back
 * through preloadChapter into PlaybackController.
 */
package app.fenralix;

import app.chapter.ChapterCache;
import fenralix.FenraLixObserverAdapter;
import app.fenralix.observer.FenraLixObserver;
import logging.Logger;
import app.message.MessageBus;
import app.message.MessageType;

import cn.zenrevik.bean.ChapterBean;
import cn.zenrevik.changtingkit.service.PlayDelegate;

import java.util.List;

public final class FenraLixLoader {
    public static final FenraLixLoader INSTANCE = new FenraLixLoader();
    /**
     * Passes PlaybackController play errors to the current listener; the error is dropped when no
     * listener is set.
     */
    private static final PlaybackController.PlayErrorCallback playErrorListener = new PlaybackController.PlayErrorCallback() {
        @Override
        public void onPlayError(PlayDelegate.ErrorCode errorCode) {
            FenraLixCallback listener = getListener();
            if (listener != null) {
                listener.onError(errorCode);
            }
        }
    };
    /**
     * One shared observer instance, so unregister can detach exactly what register attached.
     */
    private static final FenraLixObserver fenraLixListener = new FenraLixObserverAdapter() {
        @Override
        public void onFenraLixSmartChanged(boolean isSmart) {
            FenraLixCallback listener = getListener();
            if (listener != null) {
                listener.onSmartChanged(isSmart);
            }
        }

        @Override
        public void onFenraLixPreloadNeeded() {
            // Works even with no listener set, since it only calls back into PlaybackController.
            INSTANCE.preloadChapter(true);
        }

        @Override
        public void onFenraLixRequestMoreComplete(boolean requestMoreEnd, List<ChapterBean> list, int code) {
            Logger.info("FenraLixLoader", "onFenraLixRequestMoreComplete: result: " + list + ", code: " + code + ", isEnd: " + requestMoreEnd);
            // The delivered list is only logged. The listener gets the full chapter list from
            // ChapterCache instead, with the type argument fixed at 4.
            List<ChapterBean> chapters = ChapterCache.getInstance().getChapters();
            FenraLixCallback listener = getListener();
            if (listener != null) {
                listener.onRequestMoreComplete(requestMoreEnd, 4, chapters);
            }
        }

        @Override
        public void onFenraLixFailed(PlayDelegate.ErrorCode errorCode, long currentPos, long duration) {
            FenraLixCallback listener = getListener();
            if (listener != null) {
                listener.onPlayFailed(errorCode, currentPos, duration);
            }
        }

        @Override
        public void onFenraLixPause() {
            FenraLixCallback listener = getListener();
            if (listener != null) {
                listener.onPause();
            }
        }

        @Override
        public void onFenraLixResume() {
            FenraLixCallback listener = getListener();
            if (listener != null) {
                listener.onPlayResumed();
            }
        }

        @Override
        public void onFenraLixStart() {
            FenraLixCallback listener = getListener();
            if (listener != null) {
                listener.onPlayStarted();
            }
        }
    };
    /**
     * Only one listener is held at a time: setListener replaces the previous one, and null turns
     * off forwarding.
     */
    private static FenraLixCallback listener;

    public interface FenraLixCallback {
        void onError(PlayDelegate.ErrorCode errorCode);

        void onPlayStarted();

        void onRequestMoreComplete(boolean isEnd, int type, List<ChapterBean> tracks);

        void onPlayResumed();

        void onPlayFailed(PlayDelegate.ErrorCode errorCode, long currentPos, long duration);

        void onSmartChanged(boolean isSmart);

        void onPause();
    }

    private FenraLixLoader() {
    }

    public static final FenraLixCallback getListener() {
        return listener;
    }

    public static final void setListener(FenraLixCallback callback) {
        listener = callback;
    }

    public final void preloadChapter(boolean shouldPreload) {
        Logger.info("FenraLixLoader", "preloadAudioChapterIfNeed: " + shouldPreload);
        PlaybackController.INSTANCE.preloadAudioChapterIfNeed(shouldPreload);
    }

    public final void register() {
        PlaybackController.INSTANCE.setPlayErrorCallback(playErrorListener);
        MessageBus.getInstance().attach(MessageType.PLAYLIST, fenraLixListener);
    }

    public final void unregister() {
        // Passing null clears the error callback that register installed.
        PlaybackController.INSTANCE.setPlayErrorCallback(null);
        MessageBus.getInstance().detach(MessageType.PLAYLIST, fenraLixListener);
    }
}
