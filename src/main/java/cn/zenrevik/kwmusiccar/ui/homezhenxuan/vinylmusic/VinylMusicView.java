/*
 * The calls the presenter makes on the album page: set the collect button, show album detail, and
 * play a track by index.
 */
package cn.zenrevik.kwmusiccar.ui.homezhenxuan.vinylmusic;

import cn.zenrevik.base.bean.vinylquku.VinylAlbumDetailInfo;

import mvp.BaseView;

interface VinylMusicView extends BaseView {
    void updateCollectButton(boolean isCollected);
    void showAlbumDetail(VinylAlbumDetailInfo info);
    void playAt(int index);
}
