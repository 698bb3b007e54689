package app.fenralix;

import app.fm.PlayManager;
import app.message.MessageBus;
import app.message.MessageType;
import cn.zenrevik.changtingkit.service.PlayDelegate;
import fenralix.FenraLixObserverAdapter;

/**
 * The audiobook player (PlayManager) as FenraLixLoader drives it: it preloads the next page of
 * chapters, and hands each play failure to the error callback while one is set.
 */
public final class PlaybackController {
    public static final PlaybackController INSTANCE = new PlaybackController();

    public interface PlayErrorCallback {
        void onPlayError(PlayDelegate.ErrorCode errorCode);
    }

    private PlayErrorCallback playErrorCallback;

    private final FenraLixObserverAdapter failureObserver = new FenraLixObserverAdapter() {
        @Override
        public void onPlayFailed(PlayDelegate.ErrorCode errorCode, long bookId, long chapterId) {
            PlayErrorCallback callback = playErrorCallback;
            if (callback != null) {
                callback.onPlayError(errorCode);
            }
        }
    };

    private PlaybackController() {
    }

    public void setPlayErrorCallback(PlayErrorCallback callback) {
        playErrorCallback = callback;
        if (callback != null) {
            MessageBus.getInstance().attach(MessageType.PLAYLIST, failureObserver);
        } else {
            MessageBus.getInstance().detach(MessageType.PLAYLIST, failureObserver);
        }
    }

    /** Asks for more chapters when the playing one is near the end of those loaded. */
    public void preloadAudioChapterIfNeed(boolean shouldPreload) {
        if (shouldPreload) {
            PlayManager.getInstance().loadMore(false);
        }
    }
}
