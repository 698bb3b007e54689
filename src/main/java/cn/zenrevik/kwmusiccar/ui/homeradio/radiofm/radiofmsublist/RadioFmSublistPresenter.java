/*
 * Requests either a location's station list or a category's list and reports the outcome to the
 * view. Status 0 with a non-empty list goes to onSuccess. A non-zero status is forwarded as the
 * error code. A null or empty list becomes code 3. onListResult and onSublistResult handle their
 * two request kinds identically.
 */
package cn.zenrevik.kwmusiccar.ui.homeradio.radiofm.radiofmsublist;

import cn.zenrevik.base.bean.fm.FMContent;

import fmdata.FmDataSource;

import java.util.List;

import presenter.BasePresenter;

class RadioFmSublistPresenter extends BasePresenter<RadioFmSublistView> {

    public void loadStationList(long stationId) {
        // The fragment passes its listId here for any list type other than 1, so the id is a
        // location id.
        notifyLoading();
        FmDataSource.requestStationList(stationId, (statusCode, msg, data) -> onSublistResult(statusCode, msg, data));
    }

    public void loadCategoryList(long categoryId) {
        notifyLoading();
        FmDataSource.requestCategoryList(categoryId, (statusCode, msg, data) -> onListResult(statusCode, msg, data));
    }

    private void onListResult(int statusCode, String msg, List<FMContent> list) {
        if (statusCode == 0) {
            deliverList(list);
        } else {
            super.notifyError(statusCode);
        }
    }

    private void onSublistResult(int statusCode, String msg, List<FMContent> list) {
        if (statusCode == 0) {
            deliverList(list);
        } else {
            super.notifyError(statusCode);
        }
    }

    private void deliverList(List<FMContent> list) {
        if (list != null && list.size() != 0) {
            // If the view has detached, the result is dropped without an error.
            if (getView() != null) {
                getView().onSuccess(list);
            }
        } else {
            notifyError(3);
        }
    }
}
