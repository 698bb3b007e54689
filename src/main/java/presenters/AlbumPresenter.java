/*
 * Loads an album for AlbumView and collects or uncollects it, using one MusicApi request per
 * method, each registered through addRequest. Every callback reads getView() again and does
 * nothing when it is null, so an answer that arrives after the view is gone is dropped. The
 * detail, pay, artist and collect-state loads are separate calls, so the caller decides their
 * order. Album ids of zero or less are not requested; loadAlbum reports them as empty and the
 * other loads skip them.
 */
package presenters;

import android.text.TextUtils;

import java.util.Collections;

import api.MusicApi;
import app.model2.RequestResult;
import app.playback.state.CollectState;
import beans.CollectInfo;
import cn.zenrevik.base.bean.quku.AlbumInfo;
import cn.zenrevik.open.base.CollectStatusType;
import contracts.AlbumView;
import presenter.BasePresenter;

/**
 * Loads an album's details, pay info, artists and collect state for AlbumView, and collects or
 * uncollects it.
 */
public class AlbumPresenter extends BasePresenter<AlbumView> {

    /**
     * Shows the name from the album it was given before any request, then fetches the full
     * details, which onAlbumDetail receives.
     */
    public void loadAlbum(AlbumInfo album) {
        AlbumView view = getView();
        if (view == null) {
            return;
        }
        if (album == null || album.getId() <= 0) {
            view.onLoadEmpty();
            return;
        }
        view.showAlbumName(album);
        addRequest(MusicApi.fetchAlbumDetail(album.getId(), this::onAlbumDetail));
    }

    /**
     * Picks one of three outcomes: a failed request becomes an error (its code mapped to a view
     * state, plus the server message), a successful request without data counts as empty, and
     * otherwise the details are loaded.
     */
    private void onAlbumDetail(RequestResult<AlbumInfo> result) {
        AlbumView view = getView();
        if (view == null) {
            return;
        }
        if (!result.isOk()) {
            view.onLoadError(mapErrorCode(result.getCode()), result.getMessage());
        } else if (result.getData() == null) {
            view.onLoadEmpty();
        } else {
            view.onAlbumLoaded(result.getData());
        }
    }

    /**
     * Fetches the album of the given id only to show its name.
     */
    public void fetchAlbumInfo(String id) {
        // A missing or non-numeric id parses to 0 and sends no request, for example "abc" → 0; "
        // 42 " is trimmed and parses to 42.
        long albumId = parseId(id);
        if (albumId <= 0) {
            return;
        }
        addRequest(MusicApi.fetchAlbumInfo(albumId, result -> {
            if (getView() != null && result.isOk() && result.getData() != null) {
                getView().showAlbumName(result.getData());
            }
        }));
    }

    /**
     * The pay row: a failure or an album with nothing to pay hides it.
     */
    public void loadPayInfo(AlbumInfo album) {
        if (album == null || album.getId() <= 0) {
            return;
        }
        // The pay row is shown with the album given here as its only item, not the album the
        // server returns.
        addRequest(MusicApi.fetchAlbumPayInfo(album.getId(), result -> {
            AlbumView view = getView();
            if (view == null) {
                return;
            }
            CollectInfo info = result.getData();
            if (!result.isOk() || info == null) {
                // A failure or missing data hides the pay row with 0, and sold count is then not
                // reported.
                view.hidePayInfo(0);
                return;
            }
            view.onCollectInfoLoaded(info, Collections.singletonList(album));
            view.onSoldCountChanged(info.getSoldCount());
        }));
    }

    /**
     * The artist row, from the album's details.
     */
    public void loadArtists(long albumId) {
        if (albumId <= 0) {
            return;
        }
        // Requests the same detail endpoint as loadAlbum. Only the artist name is read from the
        // answer.
        addRequest(MusicApi.fetchAlbumDetail(albumId, result -> {
            AlbumView view = getView();
            // On a failed request the artist row stays as it was, neither shown nor hidden.
            if (view == null || !result.isOk()) {
                return;
            }
            AlbumInfo album = result.getData();
            if (album == null || TextUtils.isEmpty(album.getArtistName())) {
                // An album with no artist name hides the row with 0. With a name, the name is set
                // first and then the row is shown with 1.
                view.showArtist(0);
                return;
            }
            view.onArtistsLoaded(album.getArtistName());
            view.showArtist(1);
        }));
    }

    /**
     * Answers onCollectStatus, with null when the state could not be read.
     */
    public void loadCollectStatus(AlbumInfo album) {
        if (album == null || album.getId() <= 0) {
            return;
        }
        // The album id is sent as a string, together with the album code of CollectStatusType.
        addRequest(MusicApi.checkCollected(String.valueOf(album.getId()), CollectStatusType.ALBUM.getCode(),
                result -> {
                    if (getView() != null) {
                        getView().onCollectStatus(result.isOk() && result.getData() != null
                                ? CollectState.of(result.getData()) : null);
                    }
                }));
    }

    /**
     * @param optType 1 collects the album, 2 uncollects it
     */
    public void collect(AlbumInfo album, int optType) {
        // Any value except 2 collects, so 0 or 1 both collect and only 2 uncollects.
        boolean add = optType != 2;
        addRequest(MusicApi.setCollectStatus(add ? CollectStatusType.ALBUM : CollectStatusType.ALBUM_CANCEL,
                album.getId(), result -> {
                    AlbumView view = getView();
                    if (view == null) {
                        return;
                    }
                    CollectState state = result.getData();
                    // Counts as a success only if the server's state matches the request. For
                    // example, an uncollect that returns a state that is still collected reports
                    // false.
                    boolean success = result.isOk() && state != null && state.isCollected() == add;
                    if (add) {
                        view.onFavoriteResult(success);
                    } else {
                        view.onUnfavoriteResult(success);
                    }
                }));
    }

    /**
     * Returns 0 for any id that is empty or cannot be parsed, and callers treat 0 as "no request".
     */
    private static long parseId(String id) {
        if (TextUtils.isEmpty(id)) {
            return 0;
        }
        try {
            return Long.parseLong(id.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
