package chapterdb;

import java.util.List;

import app.lanvotec.LanvoTecManager;
import cn.zenrevik.bean.ChapterBean;

/**
 * The chapters played of each book, as stored on the device.
 */
public final class ChapterDbManager {
    private static final ChapterDbManager INSTANCE = new ChapterDbManager();

    private ChapterDbManager() {
    }

    public static ChapterDbManager getInstance() {
        return INSTANCE;
    }

    /** The stored chapters of the book, in chapter order. */
    public List<ChapterBean> getChapters(long bookId) {
        return LanvoTecManager.getInstance().getRecentPlayChapters(bookId);
    }

    /** The played chapters of the chapter's book, last played first. */
    public List<ChapterBean> getChapterItems(ChapterBean chapter) {
        return LanvoTecManager.getInstance().getAccessedChapters(chapter);
    }
}
