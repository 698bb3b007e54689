/*
 * Callbacks FiveOnePresenter uses to deliver an album list, one album's tracks together with that
 * album, or an error code.
 */
package cn.zenrevik.kwmusiccar.ui.homezhenxuan.fiveone;

import cn.zenrevik.base.bean.KwList;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.quku.AlbumInfo;

import mvp.BaseView;

interface FiveOneView extends BaseView {

    void showAlbums(KwList<AlbumInfo> albums);

    void showMusics(KwList<Music> musics, AlbumInfo albumInfo);

    void showError(int code);
}
