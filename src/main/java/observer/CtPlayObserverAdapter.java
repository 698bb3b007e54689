package observer;

import java.util.List;

import cn.zenrevik.bean.ChapterBean;
import cn.zenrevik.changtingkit.service.PlayDelegate;

/**
 * CtPlayObserver that ignores every event; subclasses override what they handle.
 */
public class CtPlayObserverAdapter implements CtPlayObserver {
    @Override
    public void onPlayStateChanged(boolean isPlaying) {
    }

    @Override
    public void onPlayStarted() {
    }

    @Override
    public void onChaptersLoaded(boolean loading, List<ChapterBean> list, int totalCount) {
    }

    @Override
    public void onPlayError(PlayDelegate.ErrorCode errorCode, long rid, long chapterId) {
    }

    @Override
    public void onPlayStopped() {
    }

    @Override
    public void onPlayCompleted() {
    }

    @Override
    public void onBufferEnd() {
    }

    @Override
    public void onPlayInfoChanged() {
    }

    @Override
    public void onSeek(int position) {
    }

    @Override
    public void onPlayChapterChanged() {
    }

    @Override
    public void onPlayPause() {
    }

    @Override
    public void onPlayResume() {
    }

    @Override
    public void onPlayStop(boolean stopped) {
    }

    @Override
    public void onPlayProgressSaved() {
    }
}
