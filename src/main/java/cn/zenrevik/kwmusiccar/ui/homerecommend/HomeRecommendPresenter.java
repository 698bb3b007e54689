/*
 * Drives the home recommendation screen. It loads recommended song lists through the view model
 * and records a RequestState, so a retry only reloads after a connection failure. It also
 * refreshes shared ad items, fetches focus-picture and popup ads, and loads the first 100 tracks
 * of a billboard or song list. Daily recommend playback is toggled or started on request. A
 * registered RECOMMEND_SWITCH listener forces a refresh on every change. Results reach
 * HomeRecommendView only while a view is attached.
 */
package cn.zenrevik.kwmusiccar.ui.homerecommend;

import presenter.BasePresenter;

import android.content.Context;

import account.LyricManager;
import account.PlayerManager;

import app.quarania.QuaraNiaCallback;
import app.quarania.QuaraNiaInfo;
import app.quarania.QuaraNiaPlayer;
import app.data.AdInfo;
import app.model2.RequestResult;
import app.player.VipListener;

import logging.Logger;

import cn.zenrevik.base.bean.KwList;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.quku.BaseQukuItem;
import cn.zenrevik.base.bean.quku.BillboardInfo;
import cn.zenrevik.base.bean.quku.SongListInfo;
import cn.zenrevik.base.config.ContinuePlayFrom;
import cn.zenrevik.commercialization.AdType;
import cn.zenrevik.mod.playcontrol.PlayerState;
import cn.zenrevik.mod.playcontrol.PlayerStateManager;
import cn.zenrevik.mvp.presenter.RequestState;
import cn.zenrevik.open.base.FetchSongLitMusicType;
import cn.zenrevik.statistics.SourceType;

import aditem.AdItem;

import event.EventKeys;

import api.MusicApi;
import callback.ResultCallback;

import app.activity.MusicUtils;
import app.activity.PlayController;
import app.activity.ToastUtil;

import ad.AdPresenter;
import adtrack.AdTracker;

import adrequest.AdRequester;

import event.EventBus;

import report.AdReporter;

import kotlin.Unit;

import java.util.List;

class HomeRecommendPresenter extends BasePresenter<HomeRecommendView> {

    private final HomeRecommendViewModel homeRecommendModel;
    /**
     * Starts as NONE and becomes LOADING in loadData. It then becomes SUCCESS, or the state
     * derived from the error code in onRecommendLoaded. retryLoad reads it.
     */
    private RequestState requestState;

    HomeRecommendPresenter() {
        this.homeRecommendModel = new HomeRecommendViewModel();
        this.requestState = RequestState.NONE;
    }

    private void onSongListLoaded(KwList<SongListInfo> songListInfoList) {
        // 无结果时标记为失败状态
        if (songListInfoList.getTotal() == 0 && (songListInfoList.getItems() == null || songListInfoList.getItems().size() == 0)) {
            showError(3);
            return;
        }
        if (getView() == null) {
            return;
        }
        getView().showSongLists(songListInfoList);
    }

    private void onMusicListLoaded(KwList<Music> navList, BaseQukuItem data, SourceType sourceType) {
        // A list with total 0 is dropped without showing an error.
        if (navList.getTotal() == 0) {
            return;
        }
        if (getView() == null) {
            return;
        }
        if (sourceType != null) {
            // 设置歌曲来源
            MusicUtils.setSourceType(navList.getItems(), sourceType, true);
        }
        getView().showMusicList(navList.getItems(), data);
    }

    /**
     * 开始/继续播放每日推荐
     */
    private void continuePlayback() {
        // Pause or resume only happens when the daily recommend player is active and the current
        // track belongs to it. In every other case, a fresh daily recommend list is requested and
        // played.
        QuaraNiaPlayer player = LyricManager.getQuaraNiaPlayer();
        if (player.isQuaraNiaPlaying()) {
            if (player.isQuaraNiaMusic(PlayerManager.getInstance().getCurrentMusic())) {
                if (isRecommendPlaying()) {
                    PlayController.getInstance().pause();
                } else {
                    PlayController.getInstance().resume(ContinuePlayFrom.HOME_RECOMMEND_PRESENTER);
                }
            } else {
                playDailyRecommend();
            }
        } else {
            playDailyRecommend();
        }
    }

    /**
     * 请求焦点图广告回调
     */
    private void onFocusPicAdLoaded(AdType adType, RequestResult<List<AdInfo>> result) {
        if (result.isOk()) {
            List<AdInfo> adInfoList = result.getData();
            int size = adInfoList != null ? adInfoList.size() : 0;
            Logger.info("HomeRecommendPresenter", " fetchFocusPicAdInfo success adInfoList: " +
                    adType + ", size:" + size);
            // The show report for the first ad (index 0) is sent before the view check, so it is
            // sent even when no view is attached. A successful result with an empty list is
            // treated like a failure.
            if (size > 0) {
                // 获取成功，可表现广告
                AdReporter.reportShow(AdTracker.create(adInfoList.get(0), 0), "");
                if (getView() == null) {
                    return;
                }
                getView().showFocusPicAd(adInfoList, adType);
            } else {
                Logger.info("HomeRecommendPresenter", " fetchFocusPicAdInfo failed " +
                        "adInfoList is null, " + adType);
                if (getView() == null) {
                    return;
                }
                getView().onAdLoadFailed(adType);
            }
        } else {
            Logger.error("HomeRecommendPresenter", " fetchFocusPicAdInfo failed " +
                    adType + ", error:" + result.getMessage());
            if (getView() == null) {
                return;
            }
            getView().onAdLoadFailed(adType);
        }
    }

    /**
     * 请求每日推荐并播放
     */
    private void playDailyRecommend() {
        // On success, playback starts at index 0 of the returned tracks. On error, a toast is
        // shown and nothing plays.
        LyricManager.getQuaraNiaPlayer().requestType0(new QuaraNiaCallback() {
            @Override
            public void onError(int errCode) {
                ToastUtil.show("获取每日推荐失败");
            }

            @Override
            public void onSuccess(QuaraNiaInfo recInfo, List<Music> musics) {
                LyricManager.getQuaraNiaPlayer().playQuaraNia(recInfo, musics, 0);
            }
        });
    }

    /**
     * Returns null as the Kotlin Unit the model's callback type expects. A null result, null data
     * or a failed result all count as errors. A null result uses code 1000, which
     * RequestState.fromCode turns into the stored state.
     */
    private Unit onRecommendLoaded(RequestResult<KwList<SongListInfo>> result) {
        if (result == null || result.getData() == null || !result.isOk()) {
            int code;
            if (result == null) {
                code = 1000;
            } else {
                code = result.getCode();
            }

            requestState = RequestState.Companion.fromCode(code);
            super.showError(code);
            return null;
        }

        requestState = RequestState.SUCCESS;
        onSongListLoaded(result.getData());
        return null;
    }

    private void onPopupAdLoaded(RequestResult<AdInfo> result) {
        // A failed popup request is only logged, and the view is not told.
        if (result.isOk()) {
            Logger.info("HomeRecommendPresenter", " fetchPopupAdInfo success");
            if (getView() == null) {
                return;
            }
            getView().showPopupAd(result.getData());
        } else {
            Logger.info("HomeRecommendPresenter", " fetchPopupAdInfo failed " +
                    "error:" + result.getMessage());
        }
    }

    /**
     * The switch value is only logged. Every change forces a full refresh.
     */
    private void onRecommendSwitchChanged(boolean open) {
        Logger.trace("HomeRecommendPresenter", "recommendSwitchObserver open : " + open);
        refreshData(true);
    }

    /**
     * Shows loading and marks the request as LOADING before the model runs. force is passed
     * through to the model unchanged.
     */
    private void loadData(boolean force) {
        super.showLoading();
        requestState = RequestState.LOADING;
        homeRecommendModel.obtainHomeData(force, result -> onRecommendLoaded(result));
    }

    /**
     * register and unregister must be paired. Both use the same listener field, so unregistering
     * removes exactly what was added.
     */
    public void registerObserver() {
        EventBus.getInstance().register(EventKeys.RECOMMEND_SWITCH, connectionListener);
    }

    public void unregisterObserver() {
        EventBus.getInstance().unregister(EventKeys.RECOMMEND_SWITCH, connectionListener);
    }

    public boolean isRecommendPlaying() {
        PlayerState state = PlayerStateManager.getInstance().getPlayerState();
        // A null state counts as not playing. Only play type 1 (music) with status PLAYING counts.
        boolean isRecommendSource = state != null && 1 == state.getRepeatMode();
        // For example, a non-null state with repeat mode 1 but a paused or buffering status
        // returns false.
        return isRecommendSource && state.getStatus() == PlayerState.Status.PLAYING;
    }

    /**
     * The song-list load and the ad-item fetch run independently. AdPresenter.adItems is only
     * replaced by a successful non-empty result, so a failed or empty fetch keeps the previous
     * items.
     */
    public void refreshData(boolean force) {
        // refresh song list
        loadData(force);

        // prepare commercial ad info
        AdRequester.fetchAdItems(new ResultCallback<List<AdItem>>() {
            @Override
            public void onResult(RequestResult<List<AdItem>> result) {
                if (result != null && result.isOk()
                        && result.getData() != null && result.getData().size() > 0) {
                    AdPresenter.adItems = result.getData();
                }
            }
        });
    }

    /**
     * 焦点图广告，数据
     *
     * @param adType 广告类型
     */
    public void loadFocusPicAd(AdType adType) {
        // adType is captured in the callback so logs and the view know which slot the result
        // belongs to.
        AdRequester.fetchFocusPicAd(adType.getAdId(), result -> onFocusPicAdLoaded(adType, result));
    }

    public void loadPopupAd(AdType adType) {
        AdRequester.fetchPopupAd(adType.getAdId(), result -> onPopupAdLoaded(result));
    }

    /**
     * Fetches offset 0 with a limit of 100 for a billboard or a song list. Any other item type
     * starts no request. A failed request reports its code through showError.
     */
    public void loadMusicList(BaseQukuItem data, int position, SourceType sourceType) {
        if (data instanceof BillboardInfo) {
            MusicApi.fetchBillboardMusic((BillboardInfo) data, 0, 100, new ResultCallback<KwList<Music>>() {
                @Override
                public void onResult(RequestResult<KwList<Music>> result) {
                    if (result.isOk()) {
                        HomeRecommendPresenter.this.onMusicListLoaded(result.getData(), data, sourceType);
                    } else {
                        HomeRecommendPresenter.super.showError(result.getCode());
                    }
                }
            });
        } else if (data instanceof SongListInfo) {
            MusicApi.fetchSongListMusic(data.getId(), 0, 100, FetchSongLitMusicType.Filter, new ResultCallback<KwList<Music>>() {
                @Override
                public void onResult(RequestResult<KwList<Music>> result) {
                    if (result.isOk()) {
                        HomeRecommendPresenter.this.onMusicListLoaded(result.getData(), data, sourceType);
                    } else {
                        HomeRecommendPresenter.super.showError(result.getCode());
                    }
                }
            });
        }
    }

    public void startRecommend(Context context) {
        // A null context shows a toast and stops before any playback change.
        if (context == null) {
            ToastUtil.show("每日推荐获取失败");
            return;
        }
        continuePlayback();
    }

    public void retryLoad() {
        if (getView() == null) {
            return;
        }
        // Only a connection failure triggers a reload, and it is not forced. After success,
        // loading or other errors, a retry does nothing.
        if (requestState == RequestState.CONNECT_FAILED) {
            Logger.debug("HomeRecommendPresenter", "reloadData");
            loadData(false);
        }
    }

    /**
     * Created once per presenter, so register and unregister see the same instance.
     */
    private final VipListener connectionListener = recommendSwitch -> {
        onRecommendSwitchChanged(recommendSwitch);
    };
}
