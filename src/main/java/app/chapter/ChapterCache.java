package app.chapter;

import java.util.ArrayList;
import java.util.List;

import cn.zenrevik.bean.ChapterBean;

/**
 * The chapters of the current smart chapter stream that have been loaded so far, in play order.
 */
public final class ChapterCache {

    private static final ChapterCache INSTANCE = new ChapterCache();

    private final List<ChapterBean> chapters = new ArrayList<>();

    private ChapterCache() {
    }

    public static ChapterCache getInstance() {
        return INSTANCE;
    }

    /** A copy of the loaded chapters. */
    public synchronized List<ChapterBean> getChapters() {
        return new ArrayList<>(chapters);
    }
}
