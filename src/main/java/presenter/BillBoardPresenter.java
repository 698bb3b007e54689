/*
 * Fetches the billboard groups and the billboard banner ads and reports each outcome to the
 * attached view. Any answer that arrives after the view is gone is dropped. The group list request
 * is passed to addRequest; the ad request is not.
 */
package presenter;

import java.util.List;

import adrequest.AdRequester;
import api.MusicApi;
import app.data.AdInfo;
import cn.zenrevik.base.bean.quku.BillboardInfoV2;
import cn.zenrevik.commercialization.AdType;
import contract.BillBoardView;

/**
 * Loads the billboard groups and the billboard banner ads.
 */
public class BillBoardPresenter extends BasePresenter<BillBoardView> {

    /**
     * Up to 100 groups are requested in one call starting at 0, with no further pages asked for.
     */
    private static final int PAGE_SIZE = 100;

    public void loadBillboards() {
        addRequest(MusicApi.fetchBillboardV2List(0, PAGE_SIZE, result -> {
            BillBoardView view = getView();
            if (view == null) {
                return;
            }
            List<BillboardInfoV2> billboards = result.getData();
            // A failed call wins over its data: the code is mapped to a view state even when a
            // list came back.
            if (!result.isOk()) {
                view.onStateChanged(mapErrorCode(result.getCode()));
            } else if (billboards == null || billboards.isEmpty()) {
                view.onStateChanged(STATE_EMPTY);
            } else {
                view.onSuccess(billboards);
            }
        }));
    }

    public void loadAds() {
        AdRequester.requestAds(AdType.BILLBOARD_BANNER.getValue(), result -> {
            BillBoardView view = getView();
            if (view == null) {
                return;
            }
            List<AdInfo> ads = result == null ? null : result.getData();
            // A null result, a failed call and an empty list all end in onAdsEmpty, so an attached
            // view hears back once per answer.
            if (result != null && result.isOk() && ads != null && !ads.isEmpty()) {
                view.onAdsReceived(ads);
            } else {
                view.onAdsEmpty();
            }
        });
    }
}
