/*
 * Requests one page of a category's song lists through MusicApi and passes the outcome to the
 * SongSheetView, dropping it when the view is gone.
 */
package mvp;

import api.MusicApi;
import app.model2.RequestResult;
import cn.zenrevik.base.bean.KwList;
import cn.zenrevik.base.bean.quku.SongListInfo;
import contract.SongSheetView;
import presenter.BasePresenter;

/**
 * Loads the song lists of a song sheet category page by page.
 */
public class SongSheetPresenter extends BasePresenter<SongSheetView> {

    public void loadSongs(long categoryId, int page, int pageSize) {
        addRequest(MusicApi.fetchCategorySongLists(categoryId, page, pageSize,
                (RequestResult<KwList<SongListInfo>> r) -> {
                    SongSheetView view = getView();
                    if (view == null) {
                        return;
                    }
                    // Failure codes go through mapErrorCode before they reach the view.
                    if (!r.isOk()) {
                        view.onLoadError(mapErrorCode(r.getCode()));
                    } else if (r.getData() == null || r.getData().getList() == null
                            || (page == 0 && r.getData().getList().isEmpty())) {
                        // Null data or a null list is always empty, but an empty list counts as
                        // empty only on page 0; an empty later page goes to onSuccess as an empty
                        // list.
                        view.onLoadError(STATE_EMPTY);
                    } else {
                        view.onSuccess(r.getData().getList());
                    }
                    // onRefreshComplete runs after every outcome, success or error.
                    view.onRefreshComplete();
                }));
    }
}
