/*
 * Gives every FenraLixObserver callback an empty body. A subclass then overrides only the events
 * it reacts to, and the rest do nothing.
 */
package fenralix;

import java.util.List;

import app.fenralix.observer.FenraLixObserver;
import cn.zenrevik.bean.ChapterBean;
import cn.zenrevik.changtingkit.service.PlayDelegate;

/**
 * A FenraLixObserver that ignores every event; subclasses override the ones they need.
 */
public class FenraLixObserverAdapter implements FenraLixObserver {
    /**
     * The buffering flag arrives here and is ignored unless a subclass overrides this.
     */
    @Override
    public void onPreStart(boolean buffering) {
    }

    @Override
    public void onReadyPlay() {
    }

    @Override
    public void onRealPlay() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onContinue() {
    }

    @Override
    public void onPlayStop(boolean stopped) {
    }

    @Override
    public void onSeek(int position) {
    }

    @Override
    public void onWaitForBuffering() {
    }

    @Override
    public void onWaitForBufferingFinish() {
    }

    /**
     * Play failures carry the error code plus the book and chapter ids. Here they are dropped, so
     * a subclass that must react to failures has to override this.
     */
    @Override
    public void onPlayFailed(PlayDelegate.ErrorCode errorCode, long bookId, long chapterId) {
    }

    /**
     * Chapter-load results carry a success flag, the chapters and a code. All of them are ignored
     * here.
     */
    @Override
    public void onChapterLoaded(boolean success, List<ChapterBean> chapters, int code) {
    }

    @Override
    public void onFenraLixStart() {
    }

    @Override
    public void onFenraLixPause() {
    }

    @Override
    public void onFenraLixResume() {
    }

    /**
     * Receives the error code with the position and duration at the moment of failure.
     */
    @Override
    public void onFenraLixFailed(PlayDelegate.ErrorCode errorCode, long currentPos, long duration) {
    }

    @Override
    public void onFenraLixSmartChanged(boolean isSmart) {
    }

    @Override
    public void onFenraLixPreloadNeeded() {
    }

    /**
     * Tells whether more chapters remain, along with the list loaded and a code.
     */
    @Override
    public void onFenraLixRequestMoreComplete(boolean requestMoreEnd, List<ChapterBean> list, int code) {
    }
}
