package chapter;

import java.util.List;

import app.fm.PlayManager;
import cn.zenrevik.bean.ChapterBean;
import cn.zenrevik.changtingkit.core.play.PlayProxy;

/**
 * The chapter list of the audiobook player: the chapters it plays, the current one and its state.
 */
public final class ChapterListManager {
    private static final ChapterListManager INSTANCE = new ChapterListManager();

    private ChapterListManager() {
    }

    public static ChapterListManager getInstance() {
        return INSTANCE;
    }

    public ChapterBean getCurrentChapter() {
        return PlayManager.getInstance().getCurrentChapter();
    }

    public List<ChapterBean> getChapterList() {
        return PlayManager.getInstance().getChapterList();
    }

    public PlayProxy.Status getStatus() {
        return PlayManager.getInstance().getStatus();
    }
}
