/*
 * Loads the artist categories for ArtistView, signalling the start before the request and the
 * finish after every answer.
 */
package presenters;

import api.MusicApi;
import cn.zenrevik.base.bean.KwList;
import cn.zenrevik.base.bean.quku.ArtistCategoryInfo;
import contracts.ArtistView;
import presenter.BasePresenter;

/**
 * Loads the artist categories.
 */
public class ArtistPresenter extends BasePresenter<ArtistView> {

    public void requestCategories() {
        if (getView() != null) {
            getView().onLoadStarted();
        }
        addRequest(MusicApi.fetchArtistCategories(result -> {
            ArtistView view = getView();
            if (view == null) {
                return;
            }
            KwList<ArtistCategoryInfo> categories = result.getData();
            if (!result.isOk()) {
                view.onLoadError(mapErrorCode(result.getCode()));
            } else if (categories == null || categories.getList().isEmpty()) {
                // A successful answer with no categories is reported through onLoadError as the
                // empty state.
                view.onLoadError(STATE_EMPTY);
            } else {
                view.onCategoriesLoaded(categories);
            }
            // Called after each of the three branches. It gets the raw result code, not the mapped
            // state.
            view.onLoadFinished(result.getCode());
        }));
    }
}
