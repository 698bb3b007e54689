package contract;

import java.util.List;

import androidx.annotation.Nullable;

import cn.zenrevik.bean.ChapterBean;
import cn.zenrevik.bean.online.ChapterListInfo;
import mvp.BaseView;

/**
 * The recently played books: the chapters of a book fetched to resume it.
 */
public interface RecentChangTingView extends BaseView {

    void onChapterListLoaded(@Nullable ChapterListInfo chapterListInfo);

    void onChaptersLoaded(@Nullable ChapterListInfo info, List<ChapterBean> chapterBeans);

    /** @param errorCode 2 no network, 3 empty, anything else a server error */
    void onLoadFailed(int errorCode);

    void onLoadMore();
}
