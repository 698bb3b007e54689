package cn.zenrevik.kwmusiccar.ui.musiclib;

import java.util.List;

import app.data.AdInfo;
import cn.zenrevik.base.bean.KwList;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.quku.AlbumInfo;
import cn.zenrevik.base.bean.quku.ArtistCategoryInfo;
import cn.zenrevik.base.bean.quku.BillboardInfoV2;
import cn.zenrevik.base.bean.quku.CategoryListInfo;
import cn.zenrevik.commercialization.AdType;
import mvp.MvpView;

/**
 * The music library page: its sections, its digital albums, the songs of what the user plays, and
 * its banner. Error codes are request result codes (1000 means no network).
 */
public interface MusicLibView extends MvpView {
    void showLoadingState();

    void showMusicLib(List<KwList<CategoryListInfo>> songSheets, List<BillboardInfoV2> billboards,
                      KwList<ArtistCategoryInfo> artistCategories);

    void showResult(int errorCode);

    void showAlbums(List<AlbumInfo> albums);

    void updateLoadState(int errorCode);

    void onBillboardSongsLoaded(KwList<Music> songs);

    void onRankSongsFailed(int errorCode);

    void onSongSheetSongsLoaded(KwList<Music> songs);

    void onSongSheetSongsFailed(int errorCode);

    void onAlbumSongsLoaded(KwList<Music> songs);

    void onAlbumSongsFailed(int errorCode);

    void showBanner(List<AdInfo> ads, AdType adType);

    void hideBanner(AdType adType);
}
