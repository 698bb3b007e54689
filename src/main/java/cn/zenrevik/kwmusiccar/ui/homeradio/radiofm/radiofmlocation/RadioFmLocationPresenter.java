/*
 * Fetches the FM location list and turns it into either a success call on the view or an error
 * code. Status 0 passes the list on after removing the location with id 3. Any other status is
 * forwarded to notifyError. An empty result, before or after the removal, becomes code 3, which
 * the fragment shows as its empty state.
 */
package cn.zenrevik.kwmusiccar.ui.homeradio.radiofm.radiofmlocation;

import cn.zenrevik.base.bean.fm.Location;

import fmdata.FmDataSource;

import java.util.List;

import presenter.BasePresenter;

class RadioFmLocationPresenter extends BasePresenter<RadioFmLocationView> {

    public void loadLocations() {
        notifyLoading();
        FmDataSource.requestLocations((statusCode, msg, data) -> onLocationResult(statusCode, msg, data));
    }

    private void onLocationResult(int statusCode, String msg, List<Location> locations) {
        if (statusCode == 0) {
            deliverList(locations);
        } else {
            super.notifyError(statusCode);
        }
    }

    private void deliverList(List<Location> locations) {
        if (locations != null && locations.size() != 0) {
            // the location with id 3 is not shown as a tab
            for (int i = 0; i < locations.size(); i++) {
                if (locations.get(i).getId().intValue() == 3) {
                    // i-- makes the loop check the element that remove shifted into index i; for
                    // example, with ids [3, 3, 5] both 3s are removed.
                    locations.remove(i--);
                }
            }
            // A list holding only location 3 is treated like an empty result.
            if (locations.isEmpty()) {
                notifyError(3);
            } else if (getView() != null) {
                getView().onSuccess(locations);
            }
        } else {
            notifyError(3);
        }
    }
}
