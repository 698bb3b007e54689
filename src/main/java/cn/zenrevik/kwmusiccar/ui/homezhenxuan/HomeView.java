package cn.zenrevik.kwmusiccar.ui.homezhenxuan;

import java.util.List;

import cn.zenrevik.base.bean.HiResZone;
import cn.zenrevik.base.bean.KwList;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.VipSongListInfo;
import cn.zenrevik.base.bean.quku.AlbumInfo;
import cn.zenrevik.base.bean.vinylquku.VinylAlbumInfo;
import mvp.BaseView;

/**
 * The selection home page: vinyl, surround (5.1), Hi-Res and VIP song list tabs.
 */
public interface HomeView extends BaseView {

    void onVinylLoaded(List<VinylAlbumInfo> list);

    void onSurroundLoaded(KwList<AlbumInfo> list);

    void onHiresLoaded(List<HiResZone> list);

    void onSongListLoaded(KwList<VipSongListInfo> kwList);

    void updateVinylProgress(int position);

    void updateSurroundProgress(int position);

    void updateHiresProgress(int position);

    void updateSongListProgress(int position);

    void refreshVinylTab();

    void refreshSurroundTab();

    void refreshHiresTab();

    void refreshSongListTab();

    void playAlbumList(List<Music> musics, long id);

    /**
     * @param type 3 empty, 2 no network, anything else a server error
     */
    void onLoadError(int type);
}
