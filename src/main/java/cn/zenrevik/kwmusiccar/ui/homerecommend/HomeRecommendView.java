/*
 * Callbacks that HomeRecommendPresenter invokes to show song lists, focus-picture and popup ads,
 * ad failures and a loaded track list, each only while the view is attached.
 */
package cn.zenrevik.kwmusiccar.ui.homerecommend;

import cn.zenrevik.base.bean.KwList;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.quku.BaseQukuItem;
import cn.zenrevik.base.bean.quku.SongListInfo;
import cn.zenrevik.commercialization.AdType;

import app.data.AdInfo;

import java.util.List;

import mvp.BaseView;

interface HomeRecommendView extends BaseView {
    void showSongLists(KwList<SongListInfo> songListInfoList);

    void showFocusPicAd(List<AdInfo> adInfoList, AdType adType);

    void onAdLoadFailed(AdType adType);

    void showPopupAd(AdInfo info);

    void showMusicList(List<Music> data, BaseQukuItem item);

    void reportFirstSectionExposure();
}
