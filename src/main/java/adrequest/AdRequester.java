package adrequest;

import java.util.List;

import app.data.AdInfo;
import app.model2.RequestResult;
import callback.ResultCallback;
import logging.Logger;

/**
 * Stand-in for the ad service, which is not rebuilt: every ad position answers that it has no ad
 * (code 3, no data), so the pages keep their banners and popups hidden.
 */
public final class AdRequester {

    private static final String TAG = "AdRequester";
    private static final int NO_AD = 3;

    private AdRequester() {
    }

    /** The ads of the position with the given id. */
    public static void requestAds(int adId, ResultCallback<List<AdInfo>> callback) {
        callback.onResult(noAd(adId));
    }

    /** The one ad (a popup) of the position with the given id. */
    public static void fetch(int adId, ResultCallback<AdInfo> callback) {
        callback.onResult(noAd(adId));
    }

    private static <T> RequestResult<T> noAd(int adId) {
        Logger.i(TAG, "no ad for position " + adId);
        RequestResult<T> result = new RequestResult<>();
        result.setSuccess(false);
        result.setCode(NO_AD);
        result.setMessage("no ad");
        return result;
    }
}
