/*
 * Declares the device store for recent books, the books themselves, recently played chapters and
 * the now-playing list. getInstance hands out one shared implementation, which Holder creates as
 * LanvoTecImpl when Holder is first initialised.
 */
package app.lanvotec;

import java.util.Collection;
import java.util.List;

import cn.zenrevik.bean.BookBean;
import cn.zenrevik.bean.ChapterBean;
import cn.zenrevik.bean.RecentBean;

/**
 * The audiobook's recent plays, chapters and now-playing list, kept on the device.
 */
public interface LanvoTecManager {

    /**
     * Returns the same object on every call; no setup call is needed first.
     */
    static LanvoTecManager getInstance() {
        return Holder.INSTANCE;
    }

    List<RecentBean> getRecentBooksById(long bookId);

    List<RecentBean> getRecentsByType(int recentType);

    BookBean getBook(RecentBean bean);

    boolean updateRecent(RecentBean bean, int recentType);

    boolean updateRecents(List<RecentBean> lists, int recentType);

    boolean deleteRecents(List<RecentBean> list);

    boolean updateRecentPlayChapters(List<ChapterBean> chapters);

    boolean updateRecentPlayChapter(ChapterBean bean);

    boolean deleteBook(BookBean bean);

    boolean deleteRecentPlayChapters(long bookId);

    List<ChapterBean> getAccessedChapters(ChapterBean bean);

    List<ChapterBean> getRecentPlayChapters(long bookId);

    boolean insertRecents(Collection<RecentBean> list);

    boolean saveBook(BookBean bean);

    List<RecentBean> getRecentPlayed();

    boolean saveNowPlaying(List<ChapterBean> list, boolean clearPlayinglist);

    List<ChapterBean> getNowPlaying();

    boolean clearRecents();
}

final class Holder {
    /**
     * The JVM initialises a class once and does so thread-safely, so no lock is needed for this
     * field.
     */
    static final LanvoTecManager INSTANCE = new LanvoTecImpl();

    private Holder() {
    }
}
