/*
 * Serves chapter pages from one of two places. Downloaded chapters come from the download engine,
 * sliced locally and answered at once; the others come from the server through a chapter list
 * request. requestChapters reports the info or a mapped error to the view and then signals that
 * the request finished. handleChapterList fills in book fields on server chapters before showing
 * them.
 */
package presenter;

import java.util.ArrayList;
import java.util.List;

import app.prinedor.ApiError;
import app.prinedor.PrineDorApi;
import app.prinedor.ResponseCallback;
import app.services.Services;
import cn.zenrevik.bean.BookBean;
import cn.zenrevik.bean.ChapterBean;
import cn.zenrevik.bean.online.ChapterListInfo;
import content.ChapterListRequest;
import contract.ChapterListView;

/**
 * Loads a book's chapters a page at a time: the downloaded ones from the download engine, the
 * others from the server.
 */
public class RecentChangTingPresenter extends BasePresenter<ChapterListView> {

    /**
     * Fetches page (from 0) of the book's chapters; downloaded chapters come from the device with
     * their count as the total.
     */
    public static void fetchChapters(BookBean book, int page, int pageSize, boolean isDownload,
                                     ResponseCallback<ChapterListInfo> callback) {
        // Downloaded chapters are answered synchronously: the callback runs before this method
        // returns, always with a null error.
        if (isDownload) {
            List<ChapterBean> all = Services.getEngine().getChapters(book.mBookId);
            ChapterListInfo info = new ChapterListInfo();
            List<ChapterBean> pageList = new ArrayList<>();
            // If the engine has no list, the answer holds no chapters and its total is not set
            // here.
            if (all != null) {
                // For example, 45 chapters with page 1 and size 20 give from 20, a page of
                // chapters 20 to 39 and a total of 45.
                int from = Math.min(all.size(), page * pageSize);
                pageList.addAll(all.subList(from, Math.min(all.size(), from + pageSize)));
                info.setTotal(all.size());
            }
            info.setChapterBeans(pageList);
            callback.onResult(null, info);
            return;
        }
        ChapterListRequest request = new ChapterListRequest();
        request.setBookId(book.mBookId);
        request.setPage(page);
        request.setSize(pageSize);
        PrineDorApi.getChapterList(request, callback);
    }

    public void requestChapters(BookBean book, int page, int pageSize, boolean isDownload) {
        // A null book sends nothing, so the view then gets neither a result nor onRequestFinished.
        if (book == null) {
            return;
        }
        fetchChapters(book, page, pageSize, isDownload, (ApiError error, ChapterListInfo info) -> {
            ChapterListView view = getView();
            if (view == null) {
                return;
            }
            // The presence of info decides success, so an answer carrying both an error and info
            // is shown as data.
            if (info != null) {
                view.onChapterInfoReceived(info);
            } else {
                view.onLoadError(mapErrorCode(error == null ? STATE_SERVER : error.code));
            }
            // Runs after success and error alike, once per answered request.
            view.onRequestFinished();
        });
    }

    /** Gives the server's chapters their book, then shows them. */
    public void handleChapterList(BookBean book, ChapterListInfo info) {
        if (book != null) {
            // The book id is always overwritten, while the name and image are filled in only where
            // the chapter has none.
            for (ChapterBean chapter : info.getChapterBeans()) {
                chapter.mBookId = book.mBookId;
                if (chapter.mBookName == null) {
                    chapter.mBookName = book.mName;
                }
                if (chapter.mImgUrl == null) {
                    chapter.mImgUrl = book.mImgUrl;
                }
            }
        }
        // The chapters are changed in place even when no view is attached.
        if (getView() != null) {
            getView().onChapterListLoaded(info, info.getChapterBeans());
        }
    }
}
