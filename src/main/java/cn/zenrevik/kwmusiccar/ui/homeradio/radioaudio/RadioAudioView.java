/*
 * Callbacks the radio-album presenter uses to hand album pages, an album's loaded track list, or
 * an error code to the screen.
 */
package cn.zenrevik.kwmusiccar.ui.homeradio.radioaudio;

import cn.zenrevik.base.bean.KwList;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.quku.AlbumInfo;

import java.util.List;

import mvp.BaseView;

interface RadioAudioView extends BaseView {
    void onSuccess(List<AlbumInfo> albumInfos);

    void onMusicListLoaded(KwList<Music> musicList, AlbumInfo album);
    void onError(int code);

}
