package app.config;

import java.util.List;

import cn.zenrevik.bean.ChapterBean;
import cn.zenrevik.bean.RecentBean;

/**
 * The app's configuration values (Services.getConfig).
 */
public interface Config {

    boolean getBoolean(String key, boolean def);

    int getInt(String key, int def);

    /**
     * True when at least interval ms have passed since the last true answer for this key (or there
     * was none), which then counts from now.
     */
    boolean isIntervalPassed(String key, long interval);

    /** The played chapters of the chapter's book stored on the device, last played first. */
    List<ChapterBean> getSavedChapters(ChapterBean chapter);

    /** The recent-play entries of a book, last played first. */
    List<RecentBean> getRecentByBookId(long bookId);

    /** All recent-play entries, last played first. */
    List<RecentBean> queryRecentList();
}
