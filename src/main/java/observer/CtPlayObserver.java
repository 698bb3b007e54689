package observer;

import java.util.List;

import cn.zenrevik.base.messagemgr.MessageData;
import cn.zenrevik.bean.ChapterBean;
import cn.zenrevik.changtingkit.service.PlayDelegate;

/**
 * Audiobook playback observer, kept by the MessageManager under MessageType.PLAYLIST.
 */
public interface CtPlayObserver extends MessageData {
    void onPlayStateChanged(boolean isPlaying);

    void onPlayStarted();

    void onChaptersLoaded(boolean loading, List<ChapterBean> list, int totalCount);

    void onPlayError(PlayDelegate.ErrorCode errorCode, long rid, long chapterId);

    void onPlayStopped();

    void onPlayCompleted();

    void onBufferEnd();

    void onPlayInfoChanged();

    void onSeek(int position);

    void onPlayChapterChanged();

    void onPlayPause();

    void onPlayResume();

    void onPlayStop(boolean stopped);

    void onPlayProgressSaved();
}
