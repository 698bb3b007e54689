/*
 * Callbacks the VIP song list presenter drives: song-list pages, one list's songs with its info,
 * error codes, and banner results or their absence.
 */
package cn.zenrevik.kwmusiccar.ui.homezhenxuan.vipsonglist;

import app.data.AdInfo;

import mvp.BaseView;

import cn.zenrevik.base.bean.KwList;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.VipSongListInfo;

import java.util.List;

interface VipSongListView extends BaseView {

    void showSongLists(KwList<VipSongListInfo> list);

    void showMusicList(KwList<Music> pager, VipSongListInfo info);

    void showError(int code);

    void showEmpty();

    void showBanners(List<AdInfo> banners);
}
