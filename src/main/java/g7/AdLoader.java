/*
 * load fetches the splash slot and copies the fetch result's status fields into a new result. If
 * ad data came back, it adds a KwAdInfo built from the image and skip links.
 */
package g7;

import ad.KwAdInfo;
import adrequest.AdRequester;
import app.data.AdInfo;
import app.model2.RequestResult;
import callback.ResultCallback;
import cn.zenrevik.mod.ad.base.AdType;

/**
 * Loads the app's own splash ad from the ad service and hands it on as a KwAdInfo.
 */
public final class AdLoader {

    /**
     * The slot number is 100 plus KwSplash's position in AdType, so it changes if the order of the
     * enum's constants changes.
     */
    private static final int SPLASH_POSITION = 100 + AdType.KwSplash.ordinal();

    private AdLoader() {
    }

    public static void load(ResultCallback<KwAdInfo> callback) {
        // The callback is called once per fetch result, whatever its outcome.
        AdRequester.fetch(SPLASH_POSITION, result -> {
            RequestResult<KwAdInfo> out = new RequestResult<>();
            out.setSuccess(result.isSuccess());
            out.setCode(result.getCode());
            out.setMessage(result.getMessage());
            out.setHttpResult(result.getHttpResult());
            AdInfo info = result.getData();
            // Without ad info the result keeps its copied status but has null data, so a
            // successful result can still carry no ad.
            if (info != null) {
                KwAdInfo ad = new KwAdInfo();
                ad.imageUrl = info.imageUrl;
                ad.clickUrl = info.skipUrl;
                out.setData(ad);
            }
            callback.onResult(out);
        });
    }
}
