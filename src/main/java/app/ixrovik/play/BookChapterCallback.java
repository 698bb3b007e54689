/*
 * Callback for a book load: the book and its chapter, or onEmpty.
 */
package app.ixrovik.play;

import cn.zenrevik.bean.BookBean;
import cn.zenrevik.bean.ChapterBean;

public interface BookChapterCallback {
    void onLoaded(BookBean book, ChapterBean chapter);

    void onEmpty();
}
