/*
 * Callbacks the presenter uses to hand the Hi-Res page zones, tracks to play, loading progress and
 * failure codes.
 */
package cn.zenrevik.kwmusiccar.ui.homezhenxuan.hires;

import cn.zenrevik.base.bean.HiResZone;
import cn.zenrevik.base.bean.Music;

import java.util.List;

import mvp.BaseView;

interface HiResZoneView extends BaseView {

    void playSongs(List<Music> listMusic, long id);

    void showZones(List<HiResZone> zones);

    void showLoading();

    void showLoadError(int state);

    void showLoadState(int state);
}
