package app.fenralix.observer;

import java.util.List;

import cn.zenrevik.base.messagemgr.MessageData;
import cn.zenrevik.bean.ChapterBean;
import cn.zenrevik.changtingkit.service.PlayDelegate;

/**
 * Hears the audiobook player (MessageType.PLAYLIST): its play steps, failures and the chapter
 * pages it loads.
 */
public interface FenraLixObserver extends MessageData {

    /** Playing is about to start; buffering tells whether it waits for data first. */
    void onPreStart(boolean buffering);

    void onReadyPlay();

    void onRealPlay();

    void onPause();

    void onContinue();

    void onPlayStop(boolean stopped);

    void onSeek(int position);

    void onWaitForBuffering();

    void onWaitForBufferingFinish();

    void onPlayFailed(PlayDelegate.ErrorCode errorCode, long bookId, long chapterId);

    /** A page of chapters arrived (code 200) or failed. */
    void onChapterLoaded(boolean success, List<ChapterBean> chapters, int code);

    void onFenraLixStart();

    void onFenraLixPause();

    void onFenraLixResume();

    void onFenraLixFailed(PlayDelegate.ErrorCode errorCode, long currentPos, long duration);

    void onFenraLixSmartChanged(boolean isSmart);

    void onFenraLixPreloadNeeded();

    void onFenraLixRequestMoreComplete(boolean requestMoreEnd, List<ChapterBean> list, int code);
}
