/*
 * loadArtists is static and is used by search, which passes either a page or a state on to the
 * view. The favorites and keyword branches answer asynchronously. The local and downloaded
 * branches build their artists at once from PlayerManager lists, using artistsOf and then pageOf.
 * Each successful branch ends in deliver, which turns a null list or an empty first page into
 * STATE_EMPTY, while request failures skip deliver and pass a mapped state straight to the
 * callback.
 */
package presenter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import account.PlayerManager;
import api.MusicApi;
import app.userinfo.UserFavoriteFetcher;
import cn.zenrevik.base.bean.KwList;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.MusicList;
import cn.zenrevik.base.bean.quku.ArtistInfo;
import cn.zenrevik.mod.quku.QukuRequestState;
import cn.zenrevik.open.FavoriteType;
import contract.ArtistSearchView;

/**
 * Loads a page of artists by list type: the collection (16) from the favorites service, the
 * artists of the local songs (19) or of the downloaded songs (12), and otherwise a search for the
 * keyword.
 */
public class ArtistSearchPresenter extends BasePresenter<ArtistSearchView> {

    public static final int TYPE_DOWNLOAD = 12;
    public static final int TYPE_COLLECTION = 16;
    public static final int TYPE_LOCAL = 19;

    /** Receives a page of artists, or a view state (2, 3 or a server error) when there is none. */
    public interface ArtistsCallback {
        /**
         * errorState is 0 whenever artists is non-null. When artists is null, errorState holds the
         * state to show.
         */
        void onArtists(KwList<ArtistInfo> artists, int errorState);
    }

    public void search(int searchType, String keyword, int page, int pageSize) {
        // The requests started here are not registered with addRequest, so the null-view check
        // below is what drops results that arrive after detach.
        loadArtists(searchType, keyword, page, pageSize, (artists, errorState) -> {
            ArtistSearchView view = getView();
            if (view == null) {
                return;
            }
            if (artists == null) {
                view.onLoadFinished(errorState);
            } else {
                view.onDataLoaded(artists);
            }
        });
    }

    public static void loadArtists(int type, String keyword, int page, int pageSize, ArtistsCallback callback) {
        switch (type) {
            case TYPE_COLLECTION:
                new UserFavoriteFetcher().createRequest(FavoriteType.Artist, page, pageSize, (state, msg, list) -> {
                    if (state != QukuRequestState.SUCCESS || list == null) {
                        callback.onArtists(null, mapRequestState(state));
                    } else {
                        deliver(list.toKwList(ArtistInfo.class), page, callback);
                    }
                });
                break;
            case TYPE_LOCAL:
                // Reads the "local.all" list synchronously, so for this branch the callback runs
                // before loadArtists returns. The whole list is deduplicated again for each page.
                deliver(pageOf(artistsOf(PlayerManager.getInstance().getList("local.all")), page, pageSize),
                        page, callback);
                break;
            case TYPE_DOWNLOAD:
                // Same as the local branch, but built from the "download.finish" list.
                deliver(pageOf(artistsOf(PlayerManager.getInstance().getList("download.finish")), page, pageSize),
                        page, callback);
                break;
            default:
                MusicApi.searchArtists(keyword, page, pageSize, result -> {
                    if (!result.isOk()) {
                        callback.onArtists(null, mapErrorCode(result.getCode()));
                    } else {
                        deliver(result.getData(), page, callback);
                    }
                });
                break;
        }
    }

    private static void deliver(KwList<ArtistInfo> artists, int page, ArtistsCallback callback) {
        // An empty page after the first, such as a page past the end, still goes out as a list, so
        // the view can tell that paging has ended.
        if (artists == null || (page == 0 && artists.getList().isEmpty())) {
            callback.onArtists(null, STATE_EMPTY);
        } else {
            callback.onArtists(artists, 0);
        }
    }

    /**
     * The artists of the songs in the list, in order of first appearance, one per artist name.
     */
    static List<ArtistInfo> artistsOf(MusicList list) {
        // A LinkedHashMap keeps the order in which artists are first seen, and keying by name
        // merges songs that share a name even when their artist ids differ.
        Map<String, ArtistInfo> artists = new LinkedHashMap<>();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                Music music = list.get(i);
                // Songs with no artist name are skipped, and so are names already taken. The first
                // song of each name supplies the id and picture.
                if (music == null || music.artist == null || music.artist.isEmpty()
                        || artists.containsKey(music.artist)) {
                    continue;
                }
                ArtistInfo artist = new ArtistInfo();
                artist.setId(String.valueOf(music.artistId));
                artist.setName(music.artist);
                artist.setPic(music.imageUrl);
                artists.put(music.artist, artist);
            }
        }
        return new ArrayList<>(artists.values());
    }

    static KwList<ArtistInfo> pageOf(List<ArtistInfo> all, int page, int pageSize) {
        // With 25 artists and a pageSize of 10, page 2 gives from 20 and to 25, so five artists.
        // Page 3 gives from 25 and to 25, an empty page. A negative page is treated as page 0.
        int from = Math.min(all.size(), Math.max(0, page) * pageSize);
        int to = Math.min(all.size(), from + pageSize);
        KwList<ArtistInfo> result = new KwList<>();
        // The sublist is copied, so the page does not depend on the list it was cut from.
        result.setList(new ArrayList<>(all.subList(from, to)));
        // The total is the full artist count, not the size of this page.
        result.setTotal(all.size());
        return result;
    }
}
