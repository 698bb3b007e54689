/*
 * Screen contract the presenter draws into: chapter list, book and chapter header, progress, play
 * and subscription state, price and current chapter. The presenter passes the batch size and the
 * total chapter count as the last two parameters of showChapters.
 */
package app.ixrovik.play;

import cn.zenrevik.bean.BookBean;
import cn.zenrevik.bean.ChapterBean;
import cn.zenrevik.bean.online.BookChargeInfo;

import java.util.List;

public interface IxrovikPlayView {

    void showChapters(List<ChapterBean> chapters, boolean hasLoadMore, int size, int color);

    void clearView();

    void setBookAndChapter(BookBean book, ChapterBean chapter);

    void refreshUi();

    void updateProgress(int duration, int curPos, int progress);

    void onChapterChanged(ChapterBean curChapter);

    void setDuration(int duration);

    void setPlaying(boolean playing);

    void showPrice(List<ChapterBean> chapters, boolean hasPrice, BookChargeInfo bookChargeInfo);

    void setSubscribed(boolean subscribed);

    void setCurrentChapter(ChapterBean currentChapter);

}
