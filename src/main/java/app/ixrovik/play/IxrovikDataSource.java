/*
 * Supplies the current book and chapter list; subscribeChapters returns a CallbackHolder, which
 * the presenter clears on release.
 */
package app.ixrovik.play;

import app.prinedor.CallbackHolder;

import cn.zenrevik.bean.ChapterBean;

import java.util.List;

public interface IxrovikDataSource {

    CallbackHolder subscribeChapters(ChapterCallback callback);

    List<ChapterBean> getChapters();

    void loadBook(BookChapterCallback callback);

    void setPayStateListener(PlayStateCallback payStateListener);
}
