/*
 * Loads the four tabs of the selection home page and turns a tapped item into playback. Each load
 * goes through addRequest or a manager callback, and a result that passes check goes to the
 * matching HomeView method. A failure is told to the view and its tab name is kept in failed, so
 * refreshAll repeats only those loads. The play methods fetch the songs of an album, module or
 * song list, stamp each song with its source path in play, hand them to playAlbumList and then ask
 * the view to refresh that tab.
 */
package cn.zenrevik.kwmusiccar.ui.homezhenxuan;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import api.MusicApi;
import app.api.ModuleMusicApi;
import app.model2.RequestResult;
import cn.zenrevik.base.bean.KwList;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.VipSongListInfo;
import cn.zenrevik.base.bean.quku.AlbumInfo;
import cn.zenrevik.mod.quku.QukuRequestState;
import cn.zenrevik.open.base.FetchSongLitMusicType;
import cn.zenrevik.statistics.SourceType;
import presenter.BasePresenter;
import quku.VinylQukuManager;
import service.FiveOneService;

/**
 * Loads the four tabs of the selection home page and starts playback of an item of a tab.
 */
public class HomePresenter extends BasePresenter<HomeView> {

    /** The VIP song lists are those of this channel. */
    private static final long VIP_CHANNEL = 101L;
    /**
     * Items asked for per request: 30 albums for the surround tab, 30 VIP song lists, and 30 songs
     * per page of a Hi-Res album.
     */
    private static final int PAGE_SIZE = 30;
    /**
     * Songs fetched from a VIP song list when it is played.
     */
    private static final int SONG_LIST_SIZE = 100;

    /** The tabs whose last load failed: a tab adds what it loads to its items, so only these load again. */
    private final Set<String> failed = new HashSet<>();

    /** Once the network is back, loads again the tabs whose load failed, as the other home tabs do. */
    public void refreshAll() {
        // remove returns true only when the key was there, so each failed tab is cleared before it
        // reloads; a reload that fails again puts its key back.
        if (failed.remove("vinyl")) {
            loadVinylAlbums();
        }
        if (failed.remove("surround")) {
            loadSurroundAlbums();
        }
        if (failed.remove("hires")) {
            loadHiResZones();
        }
        if (failed.remove("songlist")) {
            loadVipSongLists();
        }
    }

    public void loadVinylAlbums() {
        VinylQukuManager.requestAlbumList((state, tips, albums) -> {
            HomeView view = getView();
            // The callback can first come with LOADING, and only a final state is handled; with
            // the view gone the tab is not marked failed.
            if (view == null || state == QukuRequestState.LOADING) {
                return;
            }
            if (state != QukuRequestState.SUCCESS) {
                failed.add("vinyl");
                view.onLoadError(mapRequestState(state));
            } else {
                view.onVinylLoaded(albums);
            }
        });
    }

    public void loadSurroundAlbums() {
        addRequest(FiveOneService.requestAlbums(0, PAGE_SIZE, result -> {
            // check also returns false when the view is gone, and then this tab is marked failed
            // too, so refreshAll loads it again.
            if (check(result)) {
                getView().onSurroundLoaded(result.getData());
            } else {
                failed.add("surround");
            }
        }));
    }

    public void loadHiResZones() {
        addRequest(MusicApi.fetchHiResZones(result -> {
            if (check(result)) {
                getView().onHiresLoaded(result.getData());
            } else {
                failed.add("hires");
            }
        }));
    }

    public void loadVipSongLists() {
        addRequest(MusicApi.fetchVipSongLists(VIP_CHANNEL, 0, PAGE_SIZE, result -> {
            if (check(result)) {
                getView().onSongListLoaded(result.getData());
            } else {
                failed.add("songlist");
            }
        }));
    }

    public void playFiveOneAlbum(AlbumInfo album, String psrc) {
        addRequest(FiveOneService.requestAlbumMusics(album, result -> {
            if (check(result)) {
                play(result.getData().getList(), psrc, album.getId());
                getView().refreshSurroundTab();
            }
        }));
    }

    public void playHiResAlbum(long albumId, int page, SourceType sourceType) {
        // The request gets an AlbumInfo that holds only the id.
        AlbumInfo album = new AlbumInfo();
        album.setId(String.valueOf(albumId));
        addRequest(MusicApi.fetchAlbumMusic(album, page, PAGE_SIZE, result -> {
            if (check(result)) {
                play(result.getData().getList(), pathOf(sourceType), albumId);
                getView().refreshHiresTab();
            }
        }));
    }

    /**
     * Plays the songs of one Hi-Res module.
     */
    public void playHiResMusic(long moduleId, int index, SourceType sourceType) {
        // The module id is the id passed to playAlbumList; a success with no songs is reported as
        // empty instead of played.
        ModuleMusicApi.requestModuleMusics(Collections.singletonList(moduleId), (state, module, musics) -> {
            HomeView view = getView();
            if (view == null || state == QukuRequestState.LOADING) {
                return;
            }
            if (state != QukuRequestState.SUCCESS) {
                view.onLoadError(mapRequestState(state));
            } else if (musics == null || musics.isEmpty()) {
                view.onLoadError(STATE_EMPTY);
            } else {
                play(musics, pathOf(sourceType), moduleId);
                view.refreshHiresTab();
            }
        });
    }

    public void playVipSongList(VipSongListInfo songList, int start, String psrc) {
        addRequest(MusicApi.fetchSongListMusic(songList.getId(), start, SONG_LIST_SIZE,
                FetchSongLitMusicType.Filter, result -> {
                    if (check(result)) {
                        play(result.getData().getList(), psrc, songList.getId());
                        getView().refreshSongListTab();
                    }
                }));
    }

    /**
     * True when the view is there and the result holds a non-empty list; otherwise the view, if
     * any, is told the error.
     */
    private boolean check(RequestResult<?> result) {
        HomeView view = getView();
        if (view == null) {
            return false;
        }
        Object data = result.getData();
        // A failed request is reported with its code mapped by mapErrorCode, before the data is
        // looked at.
        if (!result.isOk()) {
            view.onLoadError(mapErrorCode(result.getCode()));
            return false;
        }
        // Three shapes count as empty: null data, an empty List, or a KwList whose list is null or
        // empty; for example an ok result holding a KwList with no songs reports STATE_EMPTY and
        // returns false.
        boolean empty = data == null
                || (data instanceof List && ((List<?>) data).isEmpty())
                || (data instanceof KwList && (((KwList<?>) data).getList() == null
                || ((KwList<?>) data).getList().isEmpty()));
        if (empty) {
            view.onLoadError(STATE_EMPTY);
            return false;
        }
        return true;
    }

    private void play(List<Music> musics, String psrc, long id) {
        for (Music music : musics) {
            // Songs are changed in place, with psrc and auxTag both set to the path; getView() is
            // not null here because every caller has just checked the view.
            music.psrc = psrc;
            music.auxTag = psrc;
        }
        getView().playAlbumList(musics, id);
    }

    private static String pathOf(SourceType sourceType) {
        // A null source type gives an empty path, not null.
        return sourceType == null ? "" : sourceType.generatePath();
    }
}
