package app.settings;

import java.util.List;

import app.fm.PlayManager;
import cn.zenrevik.bean.BookBean;
import cn.zenrevik.bean.ChapterBean;
import cn.zenrevik.changtingkit.core.play.PlayProxy;
import history.RecentPlayManager;

/**
 * What the audiobook lists need of the audiobook player (Services.getSettings): the chapter it
 * plays and its play state.
 */
public interface Settings {

    ChapterBean getCurrentChapter();

    PlayProxy.Status getStatus();

    /** The chapter the player plays, as the now-playing pages name it. */
    default ChapterBean getNowPlayChapter() {
        return getCurrentChapter();
    }

    default ChapterBean getPlayingChapter() {
        return getCurrentChapter();
    }

    /** The book the player plays, or null. */
    default BookBean getPlayingContent() {
        return PlayManager.getInstance().getCurrentBook();
    }

    /**
     * Keeps progress (ms) as the played position of the chapter at index, so that the chapter
     * starts there.
     */
    default void savePlayProgress(BookBean book, List<ChapterBean> chapters, int index, int progress) {
        if (chapters != null && index >= 0 && index < chapters.size()) {
            RecentPlayManager.getInstance().record(book, chapters.get(index), progress);
        }
    }
}
