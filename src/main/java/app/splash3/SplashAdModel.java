/*
 * Loads a splash ad through AdLoader and converts its result into a SplashAdEntity result for the
 * given listener, keeping the code, message and HTTP result.
 */
package app.splash3;

import android.os.SystemClock;
import android.util.Log;

import callback.ResultCallback;

import g7.AdLoader;

import ad.KwAdInfo;

import j6.SplashModel;

import app.model2.RequestResult;

import app.splash2.SplashAdEntity;

/**
 * 开屏广告Model
 */
public class SplashAdModel implements SplashModel<SplashAdEntity> {

    private boolean loading = false;

    @Override
    public void loadSplashAd(ResultCallback<SplashAdEntity> listener) {
        SystemClock.elapsedRealtime();
        // True from the request until the loader answers.
        loading = true;
        AdLoader.load(new ResultCallback<KwAdInfo>() {
            @Override
            public void onResult(RequestResult<KwAdInfo> dataResult) {
                loading = false;
                Log.i("KwSplashAdModel", "onResult: " + dataResult);

                // Without a listener the result is only logged and dropped.
                if (listener == null) {
                    Log.i("KwSplashAdModel", "onResult listener is null");
                    return;
                }

                // A null loader result is passed on as null rather than as an empty result.
                if (dataResult == null) {
                    Log.i("KwSplashAdModel", "onResult dataResult is null");
                    listener.onResult(null);
                    return;
                }

                KwAdInfo kwAdInfo = dataResult.getData();
                // Whatever data the loader returned is wrapped in an entity, and the status fields
                // are copied unchanged.
                SplashAdEntity kwSplashAdEntity = new SplashAdEntity(kwAdInfo);
                RequestResult<SplashAdEntity> entityDataResult = new RequestResult();
                entityDataResult.setCode(dataResult.getCode());
                entityDataResult.setMessage(dataResult.getMessage());
                entityDataResult.setHttpResult(dataResult.getHttpResult());
                entityDataResult.setData(kwSplashAdEntity);
                listener.onResult(entityDataResult);
            }
        });
    }
}
