/*
 * Loads the daily recommendation list for a view and routes the result back to it.
 * loadDailyRecommend counts the call, shows loading and starts one of three requests chosen by
 * type, each with a fresh CallbackAdapter. That adapter sends a successful list to handleResult
 * and an error code to showError. handleResult turns a null or empty list into error 3, and
 * otherwise hands the data to the view.
 */
package cn.zenrevik.kwmusiccar.ui.dailyrecommendsublist;

import account.LyricManager;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.util.StringUtils;

import app.quarania.QuaraNiaCallback;
import app.quarania.QuaraNiaInfo;

import java.util.List;

import logging.Logger;

import presenter.BasePresenter;

class DailyRecommendListPresenter extends BasePresenter<DailyRecommendView> {

    private static final String TAG = "DailyRecommendListPresenter";
    /**
     * Counts calls to loadDailyRecommend, raised before any request is sent. handleResult reads it
     * when a result arrives: two calls made before the first result leave it at 2, so onFirstLoad
     * does not fire for either result.
     */
    private int loadCount = 0;

    /**
     * The pn argument is only logged. Type 1 and 2 pick their own request, and any other value,
     * such as 0 or 5, falls to the default request.
     */
    public void loadDailyRecommend(int pn, int type) {
        Logger.log(TAG, StringUtils.format("loadDailyRecommend pn:%s type:%s", pn, type));
        final DailyRecommendView view = getView();
        loadCount++;
        switch (type) {
            case 1:
                view.showLoading();
                LyricManager.getInstance().requestRecommendTypeOne(new CallbackAdapter());
                break;
            case 2:
                view.showLoading();
                LyricManager.getInstance().requestRecommendTypeTwo(new CallbackAdapter());
                break;
            default:
                view.showLoading();
                LyricManager.getInstance().requestRecommendDefault(new CallbackAdapter());
        }
    }

    /**
     * Null and empty lists both become error code 3, so the view receives no list. When the view
     * is gone, a non-empty result is dropped without any error.
     */
    private void handleResult(QuaraNiaInfo quaraNiaInfo, List<Music> musicList) {
        if (musicList == null || musicList.size() == 0) {
            showError(3);
            return;
        }
        DailyRecommendView view = getView();
        if (view != null) {
            view.showDailyRecommend(quaraNiaInfo, musicList);
            // This holds only when exactly one load has been started, so it marks the first
            // successful display.
            if (loadCount == 1) {
                view.onFirstLoad();
            }
        }
    }

    /**
     * Bridges the request callbacks to this presenter; it is an inner class so it can reach
     * handleResult and showError.
     */
    private class CallbackAdapter implements QuaraNiaCallback {
        @Override
        public void onSuccess(QuaraNiaInfo quaraNiaInfo, List<Music> musicList) {
            handleResult(quaraNiaInfo, musicList);
        }

        @Override
        public void onError(int errorCode) {
            showError(errorCode);
        }
    }
}
