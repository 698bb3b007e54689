package chapterplay;

import app.fm.PlayManager;
import cn.zenrevik.bean.ChapterBean;

/**
 * The chapter the audiobook player plays.
 */
public final class ChapterManager {
    private static final ChapterManager INSTANCE = new ChapterManager();

    private ChapterManager() {
    }

    public static ChapterManager getInstance() {
        return INSTANCE;
    }

    /** The current chapter, or null when no book is loaded. */
    public ChapterBean getChapter() {
        return PlayManager.getInstance().getCurrentChapter();
    }
}
