/*
 * Loads one page of a rank list's books by its child tag id for TSRankListChildView. The tag id
 * parameter is not used in the request.
 */
package presenters;

import app.prinedor.PrineDorApi;
import cn.zenrevik.bean.TSChildTagListInfo;
import contract.TSRankListChildView;
import presenter.BasePresenter;

/**
 * Loads the books of one rank list (a child tag) a page at a time.
 */
public class TSRankListChildPresenter extends BasePresenter<TSRankListChildView> {

    public void loadChildBooks(TSChildTagListInfo child, int tagId, int page, int pageSize) {
        PrineDorApi.getBooksByTag(child.getId(), page, pageSize, (error, books) -> {
            TSRankListChildView view = getView();
            if (view == null) {
                return;
            }
            if (error != null || books == null) {
                // Null books without an error object are mapped as the server state.
                view.onLoadError(mapErrorCode(error == null ? STATE_SERVER : error.code));
            } else if (page == 1 && books.size() == 0) {
                view.onLoadError(STATE_EMPTY);
            } else {
                view.onBooksLoaded(books);
            }
        });
    }
}
