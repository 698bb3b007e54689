/*
 * Tests how PlayManager handles a chapter that may not be played, and how it maps the play
 * service's error codes to the audiobook error codes. The first test listens on the message bus
 * for play failures. Its observer is attached before playing and detached in finally, so it cannot
 * reach other tests.
 */
package app.fm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.message.MessageBus;
import app.message.MessageType;
import cn.zenrevik.bean.BookBean;
import cn.zenrevik.bean.ChapterBean;
import cn.zenrevik.changtingkit.core.play.PlayProxy;
import cn.zenrevik.changtingkit.service.PlayDelegate;
import fenralix.FenraLixObserverAdapter;

@RunWith(RobolectricTestRunner.class)
public class PlayManagerTest {

    /**
     * Builds a chapter with only the fields these tests set: rid, index, whether it may play, and
     * pay type.
     */
    private static ChapterBean chapter(long rid, int index, boolean canPlay, int payType) {
        ChapterBean chapter = new ChapterBean();
        chapter.mRid = rid;
        chapter.mIndex = index;
        chapter.canplay = canPlay;
        chapter.mPayType = payType;
        return chapter;
    }

    /** A chapter that may not be played is not sent to the player: the observers hear why. */
    @Test
    public void chapterThatMayNotPlayFailsWithItsCharge() {
        BookBean book = new BookBean();
        book.mBookId = 7;
        // Chapter 71 at index 1 is marked not playable, with pay type 3.
        List<ChapterBean> chapters = new ArrayList<>(Arrays.asList(chapter(70, 1, true, 1), chapter(71, 2, false, 3)));
        final List<Object> failures = new ArrayList<>();
        // Records each failure's error code, book id and chapter id in order, so one list
        // comparison checks all three.
        FenraLixObserverAdapter observer = new FenraLixObserverAdapter() {
            @Override
            public void onPlayFailed(PlayDelegate.ErrorCode errorCode, long bookId, long chapterId) {
                failures.add(errorCode);
                failures.add(bookId);
                failures.add(chapterId);
            }
        };
        MessageBus.getInstance().attach(MessageType.PLAYLIST, observer);
        try {
            PlayManager player = PlayManager.getInstance();
            // Starting at index 1 targets the chapter that may not play.
            player.playBook(book, chapters, 1, 0);
            // Expects exactly one report, VIP for book 7 and chapter 71. The ids are compared as
            // Long, matching the boxed long parameters.
            assertEquals(Arrays.<Object>asList(PlayDelegate.ErrorCode.VIP, 7L, 71L), failures);
            // The refused chapter still becomes the current one at index 1, while the player stays
            // stopped.
            assertSame(chapters.get(1), player.getCurrentChapter());
            assertEquals(1, player.getCurrentIndex());
            assertEquals(PlayProxy.Status.STOP, player.getStatus());
        } finally {
            MessageBus.getInstance().detach(MessageType.PLAYLIST, observer);
        }
    }

    @Test
    public void playServiceErrorsBecomeAudiobookErrors() {
        // Both enums are named PlayDelegate, so the service's one is written out in full. Its
        // ordinals are what toErrorCode takes.
        assertEquals(PlayDelegate.ErrorCode.VIP, PlayManager.toErrorCode(cn.zenrevik.service.PlayDelegate.ErrorCode.NEED_TS_VIP.ordinal()));
        assertEquals(PlayDelegate.ErrorCode.USER_NOT_LOGIN, PlayManager.toErrorCode(cn.zenrevik.service.PlayDelegate.ErrorCode.NEED_LOGIN.ordinal()));
        assertEquals(PlayDelegate.ErrorCode.NETWORK_ERROR_OOT_START,
                PlayManager.toErrorCode(cn.zenrevik.service.PlayDelegate.ErrorCode.NETWORK_ERROR_OOT_START.ordinal()));
        // A code with no audiobook counterpart, such as NO_RESOURCE, and the out-of-range -1 both
        // fall back to UNKNOWN.
        assertEquals(PlayDelegate.ErrorCode.UNKNOWN, PlayManager.toErrorCode(cn.zenrevik.service.PlayDelegate.ErrorCode.NO_RESOURCE.ordinal()));
        assertEquals(PlayDelegate.ErrorCode.UNKNOWN, PlayManager.toErrorCode(-1));
    }
}
