/*
 * Fetches the music library page and the songs behind the items a user plays on it. The song sheet
 * groups, charts and artist categories are asked for at once and joined by the counter pending, so
 * the page shows all three sections or one error code; the digital albums load on their own. A
 * chart or album plays from a single request, while a song sheet category chains requests over its
 * song lists, one after another, gathering songs until there are enough. Each reply is dropped
 * when the view is gone, and songs get their psrc set to the source path before they are handed
 * over.
 */
package cn.zenrevik.kwmusiccar.ui.musiclib;

import java.util.ArrayList;
import java.util.List;

import api.MusicApi;
import app.model2.RequestResult;
import cn.zenrevik.base.bean.KwList;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.quku.AlbumInfo;
import cn.zenrevik.base.bean.quku.ArtistCategoryInfo;
import cn.zenrevik.base.bean.quku.BillboardInfo;
import cn.zenrevik.base.bean.quku.BillboardInfoV2;
import cn.zenrevik.base.bean.quku.CategoryListInfo;
import cn.zenrevik.base.bean.quku.SongListInfo;
import cn.zenrevik.commercialization.AdType;
import cn.zenrevik.open.base.FetchSongLitMusicType;
import cn.zenrevik.statistics.SourceType;
import presenter.BasePresenter;

/**
 * Loads the music library page: the song sheet groups, the charts and the artist categories
 * together, the digital albums, and the songs of a chart, song sheet or album the user plays.
 */
public class MusicLibPresenter extends BasePresenter<MusicLibView> {
    /**
     * Page size for chart songs, category song lists and the songs of each list, and the number of
     * gathered songs at which a song sheet stops asking.
     */
    private static final int SONG_COUNT = 100;
    private static final int CHART_COUNT = 30;

    /**
     * The three sections of the last load; a failed part leaves its field null.
     */
    private List<KwList<CategoryListInfo>> songSheets;
    private List<BillboardInfoV2> billboards;
    private KwList<ArtistCategoryInfo> artistCategories;
    /**
     * The first failure code of a load, 0 while there is none; an ok reply without data counts as
     * 3.
     */
    private int failedCode;
    /**
     * Parts of the current load still outstanding, from 3 down to 0.
     */
    private int pending;

    /** Shows the sections once all three arrived; the first failure shows the error. A load still under way is not started again. */
    public void loadMusicLib() {
        MusicLibView view = getView();
        // While pending is above zero a load is running, so a second call is dropped instead of
        // resetting the counter.
        if (view == null || pending > 0) {
            return;
        }
        view.showLoadingState();
        pending = 3;
        // Reset so that a failure from the last load does not carry into this one.
        failedCode = 0;
        addRequest(MusicApi.fetchCategoryListGroups((RequestResult<List<KwList<CategoryListInfo>>> r) -> {
            songSheets = r.isOk() ? r.getData() : null;
            onPartLoaded(r);
        }));
        addRequest(MusicApi.fetchBillboardV2List(0, CHART_COUNT, (RequestResult<List<BillboardInfoV2>> r) -> {
            billboards = r.isOk() ? r.getData() : null;
            onPartLoaded(r);
        }));
        addRequest(MusicApi.fetchArtistCategories((RequestResult<KwList<ArtistCategoryInfo>> r) -> {
            artistCategories = r.isOk() ? r.getData() : null;
            onPartLoaded(r);
        }));
    }

    private void onPartLoaded(RequestResult<?> result) {
        // Only the first failure is kept: if the charts fail with some code c and the artists then
        // come back ok with null data, c is shown.
        if ((!result.isOk() || result.getData() == null) && failedCode == 0) {
            failedCode = result.isOk() ? 3 : result.getCode();
        }
        // The counter falls even when the view is gone, so the next load can start; only the last
        // part to arrive shows anything.
        if (--pending > 0) {
            return;
        }
        MusicLibView view = getView();
        if (view == null) {
            return;
        }
        if (failedCode != 0) {
            view.showResult(failedCode);
        } else {
            view.showMusicLib(songSheets, billboards, artistCategories);
        }
    }

    public void loadAlbums() {
        addRequest(MusicApi.fetchDigitalAlbums((RequestResult<List<AlbumInfo>> r) -> {
            MusicLibView view = getView();
            if (view == null) {
                return;
            }
            if (r.isOk() && r.getData() != null) {
                view.showAlbums(r.getData());
            } else {
                // An ok reply with no data also lands here, with its own code.
                view.updateLoadState(r.getCode());
            }
        }));
    }

    /** After a login the page shows what the new account sees. */
    public void reloadOnLogin() {
        loadMusicLib();
        loadAlbums();
    }

    /** This build shows no ads, so the banner stays hidden. */
    public void loadBanner(AdType adType) {
        MusicLibView view = getView();
        if (view != null) {
            view.hideBanner(adType);
        }
    }

    public void playBillboard(BillboardInfo billboard, String sourcePath) {
        addRequest(MusicApi.fetchBillboardMusic(billboard, 0, SONG_COUNT, (RequestResult<KwList<Music>> r) -> {
            MusicLibView view = getView();
            if (view == null) {
                return;
            }
            if (hasSongs(r)) {
                markSource(r.getData(), sourcePath);
                view.onBillboardSongsLoaded(r.getData());
            } else {
                view.onRankSongsFailed(r.getCode());
            }
        }));
    }

    /** The card stands for a category of song lists: their songs play, each once. */
    public void playSongSheet(CategoryListInfo sheet, String sourcePath) {
        addRequest(MusicApi.fetchCategorySongLists(sheet.getId(), 0, SONG_COUNT, (RequestResult<KwList<SongListInfo>> r) -> {
            // A failed or empty reply becomes an empty list, so playSongLists at once reports
            // failure with this reply's code.
            List<SongListInfo> lists = r.isOk() && r.getData() != null ? r.getData().getList() : new ArrayList<>();
            playSongLists(lists, 0, new KwList<>(), r.getCode(), sourcePath);
        }));
    }

    /** Gathers the songs of the lists from index on, one list a request, then plays them. */
    private void playSongLists(List<SongListInfo> lists, int index, KwList<Music> songs, int code, String sourcePath) {
        MusicLibView view = getView();
        if (view == null) {
            return;
        }
        // One request at a time, with index moving forward, until the lists run out or at least
        // 100 songs are gathered; a whole list is added at once, so 90 songs plus a list of 60 new
        // ones give 150.
        if (index < lists.size() && songs.size() < SONG_COUNT) {
            addRequest(MusicApi.fetchSongListMusic(lists.get(index).getId(), 0, SONG_COUNT, FetchSongLitMusicType.Filter,
                    (RequestResult<KwList<Music>> r) -> {
                        for (Music music : hasSongs(r) ? r.getData().getList() : new ArrayList<Music>()) {
                            // contains uses Music equality to skip songs already gathered from
                            // earlier lists.
                            if (!songs.getList().contains(music)) {
                                songs.getList().add(music);
                            }
                        }
                        // The latest reply's code is passed on and is the one reported if no song
                        // is gathered.
                        playSongLists(lists, index + 1, songs, r.getCode(), sourcePath);
                    }));
        } else if (songs.isEmpty()) {
            view.onSongSheetSongsFailed(code);
        } else {
            markSource(songs, sourcePath);
            view.onSongSheetSongsLoaded(songs);
        }
    }

    public void loadAlbumSongs(AlbumInfo album, int page, int pageSize, SourceType sourceType) {
        addRequest(MusicApi.fetchAlbumMusic(album, page, pageSize, (RequestResult<KwList<Music>> r) -> {
            MusicLibView view = getView();
            if (view == null) {
                return;
            }
            if (hasSongs(r)) {
                // A null source type leaves psrc null.
                markSource(r.getData(), sourceType == null ? null : sourceType.generatePath());
                view.onAlbumSongsLoaded(r.getData());
            } else {
                view.onAlbumSongsFailed(r.getCode());
            }
        }));
    }

    private static boolean hasSongs(RequestResult<KwList<Music>> result) {
        // A result counts only when it is ok and holds a non-empty song list.
        return result.isOk() && result.getData() != null && result.getData().getList() != null
                && !result.getData().getList().isEmpty();
    }

    /** Records where the songs were played from, for the play reports. */
    private static void markSource(KwList<Music> songs, String sourcePath) {
        for (Music music : songs.getList()) {
            // Only psrc is set, in place on the given songs.
            music.psrc = sourcePath;
        }
    }
}
