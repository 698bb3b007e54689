/*
 * Loads zones, song-list tracks and album tracks for the Hi-Res page and forwards the results to
 * the attached view. Zones go to showZones or showLoadState, and tracks go to playSongs or
 * showLoadError. Every callback first checks for a view and drops the result when none is
 * attached. Each request handle is kept so that destroy can cancel it.
 */
package cn.zenrevik.kwmusiccar.ui.homezhenxuan.hires;

import presenter.BasePresenter;

import app.activity.MusicUtils;
import app.model2.RequestResult;

import api.MusicApi;
import callback.ResultCallback;

import task.Cancelable;

import cn.zenrevik.base.bean.HiResZone;
import cn.zenrevik.base.bean.KwList;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.quku.AlbumInfo;
import cn.zenrevik.open.base.FetchSongLitMusicType;
import cn.zenrevik.statistics.SourceType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class HiResZonePresenter extends BasePresenter<HiResZoneView> {

    /**
     * Handles for every request started here. destroy cancels and removes each non-null handle.
     */
    private final List<Cancelable> requests = new ArrayList<>();

    public void loadZones() {
        if (getMvpView() == null) {
            return;
        }
        getMvpView().showLoading();
        Cancelable request = MusicApi.fetchHiResZones(this::handleZonesResult);
        requests.add(request);
    }

    public void loadSongList(long id, int page, SourceType sourceType) {
        // Requests the first 100 songs of the list with the Filter type. The callback applies the
        // same rules as handleSongsResult.
        Cancelable request = MusicApi.fetchSongListMusics(id, page, 100, FetchSongLitMusicType.Filter, new ResultCallback<KwList<Music>>() {
            @Override
            public void onResult(RequestResult<KwList<Music>> result) {
                if (getMvpView() == null) {
                    return;
                }
                if (result.isOk()) {
                    KwList<Music> music = result.getData();
                    // A null result or a count of zero is reported as the empty state 3, and
                    // nothing is played.
                    if (music == null || music.getCount() == 0) {
                        getMvpView().showLoadError(3);
                        return;
                    }
                    // The tracks are tagged with the source path before they are handed to the
                    // view for playback.
                    MusicUtils.setListSourceTypePath(music.getList(), sourceType, true);
                    getMvpView().playSongs(music.getList(), id);
                } else {
                    getMvpView().showLoadError(toLoadState(result.getCode()));
                }
            }
        });
        requests.add(request);
    }

    public void loadAlbum(long id, int page, SourceType sourceType) {
        AlbumInfo info = new AlbumInfo();
        // The album request is built from the id alone.
        info.setId(String.valueOf(id));
        Cancelable request = MusicApi.fetchAlbumMusics(info, page, 100, result -> {
            handleSongsResult(sourceType, id, result);
        });
        requests.add(request);
    }

    /**
     * Shared result handling for album tracks: on success the tracks are tagged and played, with
     * empty data reported as state 3. A failure code is converted by toLoadState and shown as a
     * toast.
     */
    private void handleSongsResult(SourceType sourceType, long id, RequestResult<KwList<Music>> result) {
        if (getMvpView() == null) {
            return;
        }
        if (result.isOk()) {
            KwList<Music> music = result.getData();
            if (music == null || music.getCount() == 0) {
                getMvpView().showLoadError(3);
                return;
            }
            MusicUtils.setListSourceTypePath(music.getList(), sourceType, true);
            getMvpView().playSongs(music.getList(), id);
        } else {
            getMvpView().showLoadError(toLoadState(result.getCode()));
        }
    }

    private void handleZonesResult(RequestResult<List<HiResZone>> result) {
        if (getMvpView() == null) {
            return;
        }
        // Zone loading treats only code 0 as success, while the track callbacks rely on isOk.
        if (result.getCode() == 0) {// 请求成功
            List<HiResZone> data = result.getData();
            if (data == null || data.size() == 0) {// 数据为空
                getMvpView().showLoadState(toLoadState(3));
            } else {
                getMvpView().showZones(data);
            }
        } else {// 请求失败
            getMvpView().showLoadState(toLoadState(result.getCode()));
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        // Removal goes through the iterator so the list can shrink while it is walked. Null
        // entries are skipped and remain in the list.
        for (Iterator<Cancelable> iterator = requests.iterator(); iterator.hasNext(); ) {
            Cancelable request = iterator.next();
            if (request != null) {
                request.cancel();
                iterator.remove();
            }
        }
    }
}
