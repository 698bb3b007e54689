package adrequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import aditem.AdItem;
import app.data.AdInfo;
import app.data.TrackInfo;
import cn.zenrevik.base.http.ServerCall;
import app.model2.RequestResult;
import callback.ResultCallback;
import logging.Logger;
import parser.JsonBeans;
import parser.ParserFactory;

/**
 * Stand-in for the ad service, which is not rebuilt: every ad position answers that it has no ad
 * (code 3, no data), so the pages keep their banners and popups hidden. The home popup answers with
 * an empty success (code 0, no ad), which the home page treats as a popup that shows nothing.
 */
public final class AdRequester {

    private static final String TAG = "AdRequester";
    private static final int NO_AD = 3;
    private static final int PENDANT_AD = 20;
    private static final int ITEMS_AD = 21;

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

    public static void fetchAd(int adId, ResultCallback<AdInfo> callback) {
        fetch(adId, callback);
    }

    public static void fetchPopupAd(int adId, ResultCallback<AdInfo> callback) {
        RequestResult<AdInfo> empty = noAd(adId);
        empty.setCode(0);
        callback.onResult(empty);
    }

    public static void fetchFocusPicAd(int adId, ResultCallback<List<AdInfo>> callback) {
        requestAds(adId, callback);
    }

    /** The pendant ad of the main page. */
    public static void fetchPendantAd(ResultCallback<List<AdInfo>> callback) {
        requestAds(PENDANT_AD, callback);
    }

    /** The commercial items of the home page. */
    public static void fetchAdItems(ResultCallback<List<AdItem>> callback) {
        callback.onResult(noAd(ITEMS_AD));
    }

    /**
     * Opens (type 1) or closes (type 0) free mode with the token the pay page gave. This is a
     * request to the music service, which answers with the free mode's state.
     */
    public static void requestFreeMode(int type, String token, ResultCallback<TrackInfo> callback) {
        Map<String, Object> query = new HashMap<>();
        query.put("type", type);
        query.put("token", token == null ? "" : token);
        ServerCall.get("/api/freemode", query,
                ParserFactory.forData(data -> JsonBeans.fill(TrackInfo.class, (JSONObject) data)), callback);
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
