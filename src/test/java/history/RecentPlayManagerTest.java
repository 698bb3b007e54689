/*
 * Follows one book through RecentPlayManager. Recording two chapters gives a single recent entry
 * for the book, both chapters are stored locally, and deleting the entry clears them. The results
 * are read back through both RecentPlayManager and ConfigManager, so the two views must agree.
 */
package history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import bookdata.DeleteCallback;
import cn.zenrevik.bean.BookBean;
import cn.zenrevik.bean.ChapterBean;
import cn.zenrevik.bean.RecentBean;
import config.ConfigManager;
import pref.AppContextHolder;

@RunWith(RobolectricTestRunner.class)
public class RecentPlayManagerTest {

    private static ChapterBean chapter(long rid, int index) {
        ChapterBean chapter = new ChapterBean();
        chapter.mRid = rid;
        chapter.mIndex = index;
        chapter.mName = "第" + index + "集";
        return chapter;
    }

    @Test
    public void playedChaptersBecomeTheBooksRecentEntryUntilDeleted() {
        // Sets the application context before either singleton is used.
        AppContextHolder.setContext(RuntimeEnvironment.getApplication());
        RecentPlayManager recent = RecentPlayManager.getInstance();
        BookBean book = new BookBean();
        book.mBookId = 42;
        book.mName = "三体";

        recent.record(book, chapter(7, 1), 1000);
        // The second record at 65000 ms replaces the book's entry, so the entry holds chapter 8
        // and that position.
        recent.record(book, chapter(8, 2), 65000);

        // One entry per book, holding the chapter played last and its position.
        List<RecentBean> list = recent.getRecentList();
        assertEquals(1, list.size());
        assertEquals(42, list.get(0).bookId);
        assertEquals("三体", list.get(0).bookName);
        assertEquals(8, list.get(0).chapterId);
        assertEquals(65000, list.get(0).progress);
        assertEquals(1, ConfigManager.getInstance().getRecentByBookId(42).size());

        // Both chapters are kept in chapter order; the saved chapters start with the last played.
        List<ChapterBean> chapters = recent.getLocalChapters(42);
        assertEquals(2, chapters.size());
        // Chapters come back sorted by index, so chapter 1 is first even though it was played
        // first and chapter 8 last.
        assertEquals(1, chapters.get(0).mIndex);
        // Given a chapter, getSavedChapters returns a list whose first item is rid 8, the chapter
        // played last.
        assertEquals(8, ConfigManager.getInstance().getSavedChapters(chapters.get(0)).get(0).mRid);
        assertEquals("三体", recent.createBookBean(list.get(0)).mName);

        // An array, so the anonymous callback can write the result. The assertion right after the
        // call expects onSuccess to have run before deleteRecent returns.
        final boolean[] deleted = {false};
        recent.deleteRecent(list.get(0), new DeleteCallback() {
            @Override
            public void onSuccess(List<RecentBean> left, List<BookBean> books) {
                deleted[0] = left.isEmpty() && books.isEmpty();
            }

            @Override
            public void onFail(int code, String message) {
            }
        });
        assertTrue(deleted[0]);
        assertTrue(recent.getLocalChapters(42).isEmpty());
    }
}
