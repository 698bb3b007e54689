package history;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.lanvotec.LanvoTecManager;
import bookdata.BookRepository;
import bookdata.DeleteCallback;
import cn.zenrevik.bean.BookBean;
import cn.zenrevik.bean.ChapterBean;
import cn.zenrevik.bean.RecentBean;

/**
 * The recently played books and the chapters played of each, as stored on the device.
 */
public final class RecentPlayManager {
    /** The recent_type of a played book (the recent list holds types 1 and 3). */
    private static final int RECENT_PLAYED = 1;
    private static final RecentPlayManager INSTANCE = new RecentPlayManager();

    private RecentPlayManager() {
    }

    public static RecentPlayManager getInstance() {
        return INSTANCE;
    }

    /** The recent books, last played first. */
    public List<RecentBean> getRecentList() {
        return LanvoTecManager.getInstance().getRecentPlayed();
    }

    /** The stored chapters of a book, in chapter order. */
    public List<ChapterBean> getLocalChapters(long bookId) {
        return LanvoTecManager.getInstance().getRecentPlayChapters(bookId);
    }

    public BookBean createBookBean(RecentBean recent) {
        return BookRepository.getInstance().toBookBean(recent);
    }

    /**
     * Remembers that the chapter of the book was played up to progress (ms): the book moves to
     * the top of the recent list, and the chapter keeps its progress.
     */
    public void record(BookBean book, ChapterBean chapter, int progress) {
        if (book == null || chapter == null) {
            return;
        }
        long now = System.currentTimeMillis();
        RecentBean recent = new RecentBean();
        recent.bookId = book.mBookId;
        recent.bookName = book.mName;
        recent.artist = book.mArtist;
        recent.img = book.mImgUrl;
        recent.chapterId = chapter.mRid;
        recent.chapterName = chapter.mName;
        recent.index = chapter.mIndex - 1; // its place in the book's list; chapter numbers start at 1
        recent.progress = progress;
        recent.duration = chapter.mDuration;
        recent.lastAccessTime = now;
        chapter.mBookId = book.mBookId;
        chapter.mProgress = progress;
        chapter.lastAccessTime = now;
        LanvoTecManager store = LanvoTecManager.getInstance();
        store.saveBook(book);
        store.updateRecent(recent, RECENT_PLAYED);
        store.updateRecentPlayChapter(chapter);
    }

    /**
     * Keeps the chapters of the playing book that the device does not hold yet, so that the stored
     * chapters are the book's list, in which the recent pages play a book's chapter by its place;
     * the chapters held keep their progress.
     */
    public void keepChapters(List<ChapterBean> chapters) {
        if (chapters == null || chapters.isEmpty()) {
            return;
        }
        List<ChapterBean> fresh = new ArrayList<>(chapters);
        fresh.removeAll(getLocalChapters(chapters.get(0).mBookId));
        LanvoTecManager.getInstance().updateRecentPlayChapters(fresh);
    }

    /** Forgets the book and its chapters; the callback gets the recent books that are left. */
    public void deleteRecent(RecentBean recent, DeleteCallback callback) {
        LanvoTecManager store = LanvoTecManager.getInstance();
        if (recent == null || !store.deleteRecents(Collections.singletonList(recent))) {
            if (callback != null) {
                callback.onFail(-1, "数据库不可用");
            }
            return;
        }
        store.deleteRecentPlayChapters(recent.bookId);
        if (callback != null) {
            List<RecentBean> left = getRecentList();
            List<BookBean> books = new ArrayList<>();
            for (RecentBean bean : left) {
                books.add(createBookBean(bean));
            }
            callback.onSuccess(left, books);
        }
    }
}
