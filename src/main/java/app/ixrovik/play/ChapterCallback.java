/*
 * Callback receiving chapter changes, with a separate onEmpty notification.
 */
package app.ixrovik.play;

import cn.zenrevik.bean.ChapterBean;

public interface ChapterCallback {
    void onChapterChanged(ChapterBean chapter);

    void onEmpty();
}
