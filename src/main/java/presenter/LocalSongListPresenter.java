/*
 * Picks a search request or a collected-lists request by list type. Both are sent through one
 * callback that maps the answer to a view state or the loaded page.
 */
package presenter;

import api.MusicApi;
import app.model2.RequestResult;
import callback.ResultCallback;
import cn.zenrevik.base.bean.KwList;
import cn.zenrevik.base.bean.quku.SongListInfo;
import page.LocalSongListView;

/**
 * Loads song lists page by page: the lists a keyword finds (list type -1), or the signed-in
 * user's collected lists of the list type.
 */
public class LocalSongListPresenter extends BasePresenter<LocalSongListView> {

    public void loadSongLists(int listType, String keyword, final int page, int pageSize) {
        ResultCallback<KwList<SongListInfo>> callback = (RequestResult<KwList<SongListInfo>> result) -> {
            LocalSongListView view = getView();
            if (view == null) {
                return;
            }
            KwList<SongListInfo> lists = result.getData();
            if (!result.isOk()) {
                view.updateStatusView(mapErrorCode(result.getCode()));
            } else if (lists == null || lists.getList() == null || (page == 0 && lists.getList().isEmpty())) {
                view.updateStatusView(STATE_EMPTY);
            } else {
                view.onSongListLoaded(lists);
            }
        };
        // -1 means keyword search; any other value is passed as the collected list type, and the
        // keyword is not used.
        if (listType == -1) {
            addRequest(MusicApi.searchSongLists(keyword, page, pageSize, callback));
        } else {
            addRequest(MusicApi.fetchCollectedSongLists(listType, page, pageSize, callback));
        }
    }
}
