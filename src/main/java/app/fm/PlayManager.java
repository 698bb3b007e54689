package app.fm;

import java.util.List;

import cn.zenrevik.bean.BookBean;
import cn.zenrevik.bean.ChapterBean;
import cn.zenrevik.changtingkit.core.play.PlayProxy;

/**
 * The audiobook player: the book and chapters it plays and its state. Its part's issue completes
 * it; until then it holds the state that is set on it.
 */
public class PlayManager {
    private static final PlayManager INSTANCE = new PlayManager();

    private BookBean currentBook;
    private List<ChapterBean> chapters;
    private int currentIndex = -1;
    private PlayProxy.Status status = PlayProxy.Status.INIT;
    private int position;
    private float speed = 1.0f;

    public static PlayManager getInstance() {
        return INSTANCE;
    }

    public BookBean getCurrentBook() {
        return currentBook;
    }

    public List<ChapterBean> getChapterList() {
        return chapters;
    }

    public ChapterBean getCurrentChapter() {
        List<ChapterBean> list = chapters;
        return list != null && currentIndex >= 0 && currentIndex < list.size() ? list.get(currentIndex) : null;
    }

    public PlayProxy.Status getStatus() {
        return status;
    }

    /** The play speed, 1 is normal. */
    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    /** The played position of the current chapter, ms. */
    public int getPosition() {
        return position;
    }
}
