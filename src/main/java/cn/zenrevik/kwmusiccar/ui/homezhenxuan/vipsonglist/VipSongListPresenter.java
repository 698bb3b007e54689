/*
 * Loads data for the VIP song list screen and hands results to a VipSongListView. loadSongLists
 * fetches pages of song lists, loadBanners fetches VIP banner ads, and loadMusicList fetches the
 * songs of one chosen list and tags each with a source string. Results reach the view only while
 * one is attached, and detachView cancels the song-list and music requests that are still pending.
 */
package cn.zenrevik.kwmusiccar.ui.homezhenxuan.vipsonglist;

import app.data.AdInfo;

import adrequest.AdRequester;

import api.MusicApi;
import callback.ResultCallback;

import cn.zenrevik.base.bean.KwList;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.VipSongListInfo;
import cn.zenrevik.commercialization.AdType;
import cn.zenrevik.open.base.FetchSongLitMusicType;

import java.util.ArrayList;
import java.util.List;

import presenter.BasePresenter;

import app.model2.RequestResult;

import task.Cancelable;

class VipSongListPresenter extends BasePresenter<VipSongListView> {

    /**
     * Each handle is kept so detachView can cancel it; musicTask is also cancelled whenever a new
     * loadMusicList starts.
     */
    private Cancelable musicTask;
    private Cancelable listTask;


    public void loadSongLists(int start, int pageSize) {

        super.notifyLoading();

        listTask = MusicApi.fetchVipSongLists(101L, start, pageSize, response -> {
            handleSongListResult(response);
        });
    }

    private void handleSongListResult(RequestResult result) {
        // Code 0 counts as success; any other code is passed to notifyFailed unchanged.
        if (result.getCode() == 0) {
            handleSongListData(result);
        } else {
            notifyFailed(result.getCode());
        }
    }

    private void handleSongListData(RequestResult<KwList<VipSongListInfo>> result) {
        KwList<VipSongListInfo> list = result.getData();
        // An empty page is reported as failure code 3, the same code handleMusicListData shows for
        // an empty list.
        if (list.size() == 0) {
            notifyFailed(3);
            return;
        }
        notifySongLists(list);
    }

    public void loadBanners() {
        AdRequester.requestAds(AdType.VIP_BANNER.getValue(), new ResultCallback<List<AdInfo>>() {
            @Override
            public void onResult(RequestResult<List<AdInfo>> response) {
                handleBannerResult(response);
            }
        });
    }

    private void handleBannerResult(RequestResult<List<AdInfo>> response) {
        // A null response, null data or an empty ad list all end in showEmpty.
        if (response == null || response.getData() == null || response.getData().size() <= 0) {
            if (getView() != null) {
                getView().showEmpty();
            }
        } else {
            if (getView() != null) {
                getView().showBanners(response.getData());
            }
        }
    }

    protected void notifySongLists(KwList<VipSongListInfo> items) {
        if (getView() != null)
            getView().showSongLists(items);
    }

    /**
     * Cancels any earlier music request first, then asks for up to 100 songs of the chosen list.
     */
    public void loadMusicList(VipSongListInfo info, int itemIndex, String preAuxTag) {
        if (musicTask != null) {
            musicTask.cancel();
        }
        musicTask = MusicApi.fetchSongListMusic(info.getId(),itemIndex,100,FetchSongLitMusicType.Filter,new ResultCallback<KwList<Music>>() {
            @Override
            public void onResult(RequestResult<KwList<Music>> response) {
                if (response.isOk()) {
                    handleMusicListData(response, info, preAuxTag);
                } else {
                    if (getView() != null) {
                        // The raw code is mapped through BasePresenter.mapErrorCode before the
                        // view sees it.
                        final int error = BasePresenter.mapErrorCode(response.getCode());
                        getView().showError(error);
                    }
                }
            }
        });
    }

    private void handleMusicListData(RequestResult<KwList<Music>> response, VipSongListInfo info, String preAuxTag) {
        KwList<Music> iListPager = response.getData();
        if (iListPager.getTotal() == 0) {
            if (getView() != null) {
                getView().showError(3);
            }
        } else {
            List<Music> items = new ArrayList<>();
            List<Music> iList = iListPager.getList();
            // Each song gets preAuxTag as both psrc and auxTag, and the tagged list replaces the
            // one inside the pager passed to the view.
            for (int i = 0; i < iList.size(); i++) {
                Music music = iList.get(i);
                music.psrc = preAuxTag;
                music.auxTag = preAuxTag;
                items.add(music);
            }
            iListPager.setList(items);

            if (getView() != null)
                getView().showMusicList(iListPager, info);
        }
    }

    @Override
    public void detachView() {
        super.detachView();
        if (listTask != null) {
            listTask.cancel();
            listTask = null;
        }

        if (musicTask != null) {
            musicTask.cancel();
            musicTask = null;
        }
    }

}
