/*
 * Singleton that answers which book the audiobook player is on by asking PlayManager's single
 * instance on every call, keeping no state of its own.
 */
package playback;

import app.fm.PlayManager;
import cn.zenrevik.bean.BookBean;

/**
 * The book the audiobook player plays.
 */
public final class BookPlayer {
    private static final BookPlayer INSTANCE = new BookPlayer();

    private BookPlayer() {
    }

    public static BookPlayer getInstance() {
        return INSTANCE;
    }

    public BookBean getCurrentBook() {
        return PlayManager.getInstance().getCurrentBook();
    }
}
