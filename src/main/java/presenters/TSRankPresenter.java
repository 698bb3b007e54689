/*
 * Loads the rank-list tags for TSRankView after showing the base class's loading state.
 */
package presenters;

import app.prinedor.PrineDorApi;
import contract.TSRankView;
import presenter.BasePresenter;

/**
 * Loads the tags of the book rank lists.
 */
public class TSRankPresenter extends BasePresenter<TSRankView> {

    public void loadTags() {
        showLoading();
        PrineDorApi.getTags((error, tags) -> {
            TSRankView view = getView();
            if (view == null) {
                return;
            }
            if (error != null || tags == null || tags.isEmpty()) {
                // An error maps its code. A null or empty tag list without an error is the empty
                // state.
                view.onLoadError(error == null ? STATE_EMPTY : mapErrorCode(error.code));
            } else {
                view.onSuccess(tags);
            }
        });
    }
}
