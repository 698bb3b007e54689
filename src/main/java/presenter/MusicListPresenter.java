/*
 * Pages through one library item's songs: subclasses choose the API call in fetch, and loadMusics
 * sends it with the current page number and 30 songs per page. onLoaded appends each page to
 * musics, stamps every song's play source path from sourceType and advances page. Only one request
 * is kept, because a new load cancels the one in flight. Answers that arrive with no view attached
 * are dropped and leave page unchanged.
 */
package presenter;

import java.util.ArrayList;
import java.util.List;

import api.FiveOneAlbumApi;
import api.MusicApi;
import app.model2.RequestResult;
import callback.ResultCallback;
import cn.zenrevik.base.bean.KwList;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.quku.AlbumInfo;
import cn.zenrevik.base.bean.quku.ArtistInfo;
import cn.zenrevik.base.bean.quku.BaseQukuItem;
import cn.zenrevik.base.bean.quku.BillboardInfo;
import cn.zenrevik.base.bean.quku.SongListInfo;
import cn.zenrevik.open.base.FetchSongLitMusicType;
import cn.zenrevik.open.base.SortArtistAlbumType;
import cn.zenrevik.statistics.SourceType;
import page.ListCallback;
import task.Cancelable;

/**
 * Loads the songs of one library item (artist, album, chart, song list) page by page for a song
 * list page and keeps what was loaded. The load state is 0 until the first page arrived, 1 after.
 * Error codes given to the view are BasePresenter states (2 no network, 3 nothing found).
 */
public abstract class MusicListPresenter {
    private static final int PAGE_SIZE = 30;

    /**
     * The item whose songs are listed; each subclass casts it back to the type its constructor
     * took.
     */
    protected final BaseQukuItem item;
    /**
     * Every song loaded since the last refresh, in page order; getMusics returns this live list,
     * not a copy.
     */
    private final List<Music> musics = new ArrayList<>();
    private ListCallback view;
    private SourceType sourceType;
    private String sourceId;
    /**
     * The request in flight, or null once its answer has arrived.
     */
    private Cancelable request;
    /**
     * The next page to request, counting from 0; it goes up by one for each page that loads.
     */
    private int page;
    private int loadState;

    protected MusicListPresenter(BaseQukuItem item) {
        this.item = item;
    }

    /** Requests one page of the item's songs. */
    protected abstract Cancelable fetch(int page, int pageSize, ResultCallback<KwList<Music>> callback);

    public void attachView(ListCallback view) {
        this.view = view;
    }

    public void setSourceType(SourceType sourceType) {
        this.sourceType = sourceType;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public int getLoadState() {
        return loadState;
    }

    public List<Music> getMusics() {
        return musics;
    }

    /** The id the page's reports name the list by. */
    public String getReportId() {
        // Falls back to the item's id, so an item with id 123 and no source id gives "123".
        return sourceId != null ? sourceId : String.valueOf(item.getId());
    }

    /** Loads the next page; refresh starts again from the first. */
    public void loadMusics(boolean refresh) {
        // A refresh resets the page, the state and the songs before sending, so the first answer
        // fills an empty list.
        if (refresh) {
            page = 0;
            loadState = 0;
            musics.clear();
        }
        // The older request is cancelled so that request tracks only the latest one.
        if (request != null) {
            request.cancel();
        }
        request = fetch(page, PAGE_SIZE, this::onLoaded);
    }

    private void onLoaded(RequestResult<KwList<Music>> result) {
        request = null;
        ListCallback v = view;
        if (v == null) {
            return;
        }
        KwList<Music> data = result.getData();
        // A failure maps its code; a success without data or without a list counts as nothing
        // found.
        if (!result.isOk() || data == null || data.getList() == null) {
            v.onLoadError(result.isOk() ? BasePresenter.STATE_EMPTY : BasePresenter.mapErrorCode(result.getCode()));
            return;
        }
        // An empty page is an error only before anything has loaded. After that it is passed on as
        // a success, and page still grows.
        if (data.getList().isEmpty() && loadState == 0) {
            v.onLoadError(BasePresenter.STATE_EMPTY);
            return;
        }
        // generatePath is called once per page and the same path is set on every song; with no
        // source type, psrc is set to null.
        String path = sourceType == null ? null : sourceType.generatePath();
        for (Music music : data.getList()) {
            music.psrc = path;
        }
        musics.addAll(data.getList());
        page++;
        v.onLoadSuccess(data);
        // This is set after the view was told, so inside onLoadSuccess getLoadState still reads 0
        // for the first page.
        loadState = 1;
    }

    /** The list was played: its songs are reported as played from this page. */
    public void onPlayed() {
        // Restamps all kept songs with the current source type's path, which may differ from the
        // one used at load time.
        String path = sourceType == null ? null : sourceType.generatePath();
        for (Music music : musics) {
            music.psrc = path;
        }
    }

    public static class ArtistPresenter extends MusicListPresenter {
        public ArtistPresenter(ArtistInfo artist) {
            super(artist);
        }

        @Override
        protected Cancelable fetch(int page, int pageSize, ResultCallback<KwList<Music>> callback) {
            // Asks for the artist's songs sorted as Hot.
            return MusicApi.fetchArtistSongs((ArtistInfo) item, SortArtistAlbumType.Hot, page, pageSize, callback);
        }
    }

    public static class AlbumPresenter extends MusicListPresenter {
        public AlbumPresenter(AlbumInfo album) {
            super(album);
        }

        @Override
        protected Cancelable fetch(int page, int pageSize, ResultCallback<KwList<Music>> callback) {
            return MusicApi.fetchAlbumMusic((AlbumInfo) item, page, pageSize, callback);
        }
    }

    /** A 5.1 album comes whole, in one page. */
    public static class FiveOnePresenter extends MusicListPresenter {
        public FiveOnePresenter(AlbumInfo album) {
            super(album);
        }

        @Override
        protected Cancelable fetch(int page, int pageSize, ResultCallback<KwList<Music>> callback) {
            // Page and size are dropped: the album call takes only the album and the callback,
            // adapted through callback::onResult.
            return FiveOneAlbumApi.fetchAlbumMusics((AlbumInfo) item, callback::onResult);
        }
    }

    public static class BillboardPresenter extends MusicListPresenter {
        public BillboardPresenter(BillboardInfo billboard) {
            super(billboard);
        }

        @Override
        protected Cancelable fetch(int page, int pageSize, ResultCallback<KwList<Music>> callback) {
            return MusicApi.fetchBillboardMusic((BillboardInfo) item, page, pageSize, callback);
        }
    }

    /** A member song list shows all of its songs. */
    public static class VipSongListPresenter extends MusicListPresenter {
        public VipSongListPresenter(SongListInfo songList) {
            super(songList);
        }

        @Override
        protected Cancelable fetch(int page, int pageSize, ResultCallback<KwList<Music>> callback) {
            // Differs from SongListPresenter only in passing NotFilter where that class passes
            // Filter.
            return MusicApi.fetchSongListMusic(item.getId(), page, pageSize, FetchSongLitMusicType.NotFilter, callback);
        }
    }

    public static class SongListPresenter extends MusicListPresenter {
        public SongListPresenter(SongListInfo songList) {
            super(songList);
        }

        @Override
        protected Cancelable fetch(int page, int pageSize, ResultCallback<KwList<Music>> callback) {
            // Same call as VipSongListPresenter, but with Filter.
            return MusicApi.fetchSongListMusic(item.getId(), page, pageSize, FetchSongLitMusicType.Filter, callback);
        }
    }
}
