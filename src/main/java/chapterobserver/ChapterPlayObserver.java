package chapterobserver;

import cn.zenrevik.changtingkit.service.PlayDelegate;
import fenralix.FenraLixObserverAdapter;

/**
 * An audiobook player observer that also hears the second form of a play failure, which tells
 * whether the failure was handled already.
 */
public class ChapterPlayObserver extends FenraLixObserverAdapter {

    public void onPlayFailedV2(PlayDelegate.ErrorCode errorCode, boolean handled, long bookId, long chapterId) {
    }
}
