/*
 * Fetches data for HiResAlbumView and turns each result into one view call. loadZone fetches the
 * hi-res zones and passes the one whose id equals the requested id to onZoneLoaded. loadSongs and
 * loadAlbumSongs fetch a page of 30 songs from a song list or an album, stamp them with the source
 * path and pass them to showSongs. Empty data, an unmatched zone or a failed request ends in
 * showError, and every callback returns early once getView is null.
 */
package cn.zenrevik.kwmusiccar.ui.homezhenxuan.hires.hiresalbum;

import presenter.BasePresenter;

import cn.zenrevik.base.bean.HiResZone;
import cn.zenrevik.base.bean.KwList;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.quku.AlbumInfo;
import cn.zenrevik.open.base.FetchSongLitMusicType;
import cn.zenrevik.statistics.SourceType;

import java.util.List;

import app.model2.RequestResult;

import api.MusicApi;
import callback.ResultCallback;

import task.Cancelable;

import app.activity.MusicUtils;

/**
 * Loads the zone list and module songs for HiResAlbumView. Its requests are registered with
 * addRequest.
 */
class HiResAlbumPresenter extends BasePresenter<HiResAlbumView> {

    /**
     * Result handler for loadAlbumSongs. A null or zero-count list shows error 3, a failed request
     * shows its code as mapped by toErrorCode, and albumId goes on to showSongs.
     */
    private void onSongsLoaded(SourceType sourceType, long albumId, RequestResult<KwList<Music>> result) {
        if (getView() == null) {
            return;
        }

        if (result.isOk()) {
            KwList<Music> songs = result.getData();
            if (songs == null || songs.getCount() == 0) {
                getView().showError(3);
                return;
            }
            MusicUtils.setListSourceTypePath(songs.getList(), sourceType, true);
            getView().showSongs(songs.getList(), albumId);
        } else {
            getView().showError(BasePresenter.toErrorCode(result.getCode()));
        }
    }

    /**
     * Scans the zones in order and stops at the first whose id equals zoneId. If nothing matches,
     * the view gets toErrorCode(3).
     */
    private void onZoneListLoaded(String zoneId, RequestResult<List<HiResZone>> result) {
        if (getView() == null) {
            return;
        }

        if (result.getCode() == 0) {

            List<HiResZone> zones = result.getData();
            if (zones.size() == 0) {
                getView().showError(BasePresenter.toErrorCode(3));
                return;
            }

            for (HiResZone hiResZone : zones) {
                if (hiResZone.getId().equals(zoneId)) {
                    getView().onZoneLoaded(hiResZone);
                    return;
                }
            }

            getView().showError(BasePresenter.toErrorCode(3));
        } else {
            getView().showError(BasePresenter.toErrorCode(result.getCode()));
        }
    }

    /**
     * Page size is fixed at 30 and the Filter fetch type is used; moduleId is the id that
     * showSongs receives.
     */
    public void loadSongs(long moduleId, int page, SourceType sourceType) {
        Cancelable c = MusicApi.fetchSongListMusic(moduleId, page, 30, FetchSongLitMusicType.Filter,
                new ResultCallback<KwList<Music>>() {
                    @Override
                    public void onResult(RequestResult<KwList<Music>> result) {
                        if (HiResAlbumPresenter.this.getView() == null) {
                            return;
                        }
                        if (result.isOk()) {
                            KwList<Music> songs = result.getData();
                            if (songs == null || songs.getCount() == 0) {
                                HiResAlbumPresenter.this.getView().showError(3);
                                return;
                            }
                            MusicUtils.setListSourceTypePath(songs.getList(), sourceType, true);
                            HiResAlbumPresenter.this.getView().showSongs(songs.getList(), moduleId);
                        } else {
                            HiResAlbumPresenter.this.getView().showError(BasePresenter.toErrorCode(result.getCode()));
                        }
                    }
                });
        addRequest(c);
    }

    @Override
    public void detach() {
        super.detach();
    }

    public void loadAlbumSongs(long albumId, int page, SourceType sourceType) {
        AlbumInfo albumInfo = new AlbumInfo();
        albumInfo.setId(String.valueOf(albumId));
        Cancelable c = MusicApi.fetchAlbumMusic(albumInfo,
                page, 30, (r) -> onSongsLoaded(sourceType, albumId, r));
        addRequest(c);
    }

    /**
     * Shows the loading state before the request; with no view attached, it neither shows loading
     * nor sends the request.
     */
    public void loadZone(String zoneId) {
        if (getView() == null) {
            return;
        }
        getView().showLoading();
        Cancelable c = MusicApi.fetchHiResZones(
                (r) -> onZoneListLoaded(zoneId, r));
        addRequest(c);
    }
}
