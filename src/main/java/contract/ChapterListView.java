package contract;

import java.util.List;

import cn.zenrevik.bean.ChapterBean;
import cn.zenrevik.bean.online.ChapterListInfo;
import mvp.BaseView;

/**
 * A book's chapter list: a page as it arrives, then the page ready to show.
 */
public interface ChapterListView extends BaseView {

    /** A page of chapters arrived (downloaded ones, or from the server). */
    void onChapterInfoReceived(ChapterListInfo chapterListInfo);

    /** A page of chapters is ready to show. */
    void onChapterListLoaded(ChapterListInfo chapterListInfo, List<ChapterBean> chapters);

    /** @param errCode 2 no network, 3 empty, anything else a server error */
    void onLoadError(int errCode);

    void onRequestFinished();

    /** Play the chapter at position of the list. */
    void onPlayerEvent(int position);
}
