/*
 * Callbacks the presenter uses to hand a matched zone, loaded songs or an error code to the
 * screen.
 */
package cn.zenrevik.kwmusiccar.ui.homezhenxuan.hires.hiresalbum;

import cn.zenrevik.base.bean.HiResZone;
import cn.zenrevik.base.bean.Music;

import java.util.List;

import mvp.BaseView;

interface HiResAlbumView extends BaseView {
    void onZoneLoaded(HiResZone zone);

    void showError(int error);

    void showSongs(List<Music> list, long album);
}
