/*
 * Callbacks from HomeRadioPresenter to the home radio screen: a loading, a list and an error
 * method per section, plus chapter results for album playback. Tab errors carry a mapped status;
 * chapter failures carry the raw API code.
 */
package cn.zenrevik.kwmusiccar.ui.homeradio;

import cn.zenrevik.base.bean.quku.AlbumInfo;
import cn.zenrevik.base.bean.quku.RadioInfo;
import cn.zenrevik.bean.BookBean;
import cn.zenrevik.bean.online.ChapterListInfo;

import java.util.List;

import mvp.BaseView;

interface HomeRadioView extends BaseView {

    void showMusicRadios(List<RadioInfo> list);

    void onChaptersLoaded(BookBean bookBean, ChapterListInfo chapterListInfo);

    void showAudioRadioLoading();

    void onChaptersLoadFailed(int errorStatus);

    void onAudioRadioError(int errorStatus);

    void showAudioRadios(List<RadioInfo> albums);

    void onMusicRadioError(int errorStatus);

    void showAlbums(List<AlbumInfo> albums);

    void onAlbumError(int errorStatus);

    void showMusicRadioLoading();

    void showAlbumLoading();
}
