/*
 * Loads the grouped song-list categories for ClassifiedSongListView, showing load state 0 first
 * and then either the groups or an error state.
 */
package presenters;

import java.util.List;

import api.MusicApi;
import cn.zenrevik.base.bean.KwList;
import cn.zenrevik.base.bean.quku.CategoryListInfo;
import contract.ClassifiedSongListView;
import presenter.BasePresenter;

/**
 * Loads the song list categories.
 */
public class ClassifiedSongListPresenter extends BasePresenter<ClassifiedSongListView> {

    public void loadCategories() {
        if (getView() != null) {
            getView().showLoadState(0);
        }
        addRequest(MusicApi.fetchCategoryListGroups(result -> {
            ClassifiedSongListView view = getView();
            if (view == null) {
                return;
            }
            List<KwList<CategoryListInfo>> lists = result.getData();
            if (!result.isOk()) {
                // Any failure is reduced to two states: network when the mapped code is the
                // network state, and empty otherwise.
                view.showLoadState(mapErrorCode(result.getCode()) == STATE_NETWORK ? STATE_NETWORK : STATE_EMPTY);
            } else if (lists == null || lists.isEmpty()) {
                view.showLoadState(STATE_EMPTY);
            } else {
                // Loading is hidden before the groups are handed over. The error paths replace it
                // with a load state.
                view.hideLoading();
                view.onSuccess(lists);
            }
        }));
    }
}
