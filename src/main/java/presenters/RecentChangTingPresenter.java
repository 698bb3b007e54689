/*
 * Loads one page of a recently played book's chapters for RecentChangTingView. The fetch is
 * delegated to the static fetchChapters in the presenter package, and its answer goes back to the
 * view when one is still attached.
 */
package presenters;

import app.prinedor.ApiError;
import cn.zenrevik.bean.BookBean;
import cn.zenrevik.bean.online.ChapterListInfo;
import contract.RecentChangTingView;
import presenter.BasePresenter;

/**
 * Fetches the chapters of a recently played book so that it can be resumed.
 */
public class RecentChangTingPresenter extends BasePresenter<RecentChangTingView> {

    public void loadChapters(BookBean book, int page, int pageSize, boolean isDownload) {
        presenter.RecentChangTingPresenter.fetchChapters(book, page, pageSize, isDownload,
                (ApiError error, ChapterListInfo info) -> {
                    RecentChangTingView view = getView();
                    if (view == null) {
                        return;
                    }
                    // A null chapter list is a failure. With no error object, the server state is
                    // used for mapping.
                    if (info == null) {
                        view.onLoadFailed(mapErrorCode(error == null ? STATE_SERVER : error.code));
                    } else {
                        view.onChaptersLoaded(info, info.getChapterBeans());
                    }
                    // Called after both branches, with a null argument on failure.
                    view.onChapterListLoaded(info);
                });
    }
}
