/*
 * Loads FM categories from FmRepository for RadioFmCategoryView. loadCategories signals loading
 * first, and the callback then either passes a nonempty list to onSuccess or reports a load state.
 */
package cn.zenrevik.kwmusiccar.ui.homeradio.radiofm.radiofmcategory;

import presenter.BasePresenter;

import request.FmRepository;

import java.util.List;

import category.FmCategory;

class RadioFmCategoryPresenter extends BasePresenter<RadioFmCategoryView> {

    public void loadCategories() {
        notifyLoading();
        FmRepository.requestCategories(this::onLoadResult);
    }

    private void onLoadResult(int error, String msg, List list) {
        // Error 0 means success; any other code is forwarded unchanged as the load state.
        if (error == 0) {
            deliverCategories(list);
        } else {
            super.notifyLoadState(error);
        }
    }

    private void deliverCategories(List<FmCategory> categories) {
        // A null or empty result becomes state 3, which the view shows as empty. A nonempty list
        // is delivered only while a view is attached.
        if (categories == null || categories.size() == 0) {
            notifyLoadState(3);
        } else if (getView() != null) {
            getView().onSuccess(categories);
        }
    }
}
