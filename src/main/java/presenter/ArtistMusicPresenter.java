/*
 * Each method starts one MusicApi request and registers it with addRequest, so detachView cancels
 * it. Each callback first drops the result when no view is attached. Failures reach the view as
 * codes mapped by mapErrorCode.
 */
package presenter;

import api.MusicApi;
import app.playback.state.CollectState;
import cn.zenrevik.base.bean.quku.ArtistInfo;
import cn.zenrevik.open.base.CollectStatusType;
import contract.ArtistMusicView;

/**
 * Loads an artist's details and collect state, and collects or uncollects the artist.
 */
public class ArtistMusicPresenter extends BasePresenter<ArtistMusicView> {

    public void loadArtistInfo(long artistId) {
        addRequest(MusicApi.fetchArtistDetail(artistId, result -> {
            ArtistMusicView view = getView();
            if (view == null) {
                return;
            }
            // Errors are checked before data, so a failed result with data still shows as a
            // failure.
            if (!result.isOk()) {
                view.onArtistInfoFailed(mapErrorCode(result.getCode()));
            } else if (result.getData() == null) {
                // A successful call that returns no data is reported as its own empty case, apart
                // from errors.
                view.onArtistInfoEmpty();
            } else {
                view.showArtistInfo(result.getData());
            }
        }));
    }

    public void loadCollectState(ArtistInfo artist) {
        // Without an artist there is no id to check, so nothing is requested and the view is not
        // told.
        if (artist == null) {
            return;
        }
        // The artist id is sent as text, together with the code of the ARTIST collect status type.
        addRequest(MusicApi.checkCollected(String.valueOf(artist.getId()), CollectStatusType.ARTIST.getCode(),
                result -> {
                    ArtistMusicView view = getView();
                    if (view == null) {
                        return;
                    }
                    if (result.isOk() && result.getData() != null) {
                        view.onCollectState(CollectState.of(result.getData()));
                    } else {
                        // The view first gets null, which clears any state shown earlier, and then
                        // the mapped failure code.
                        view.onCollectState(null);
                        view.onCollectStateFailed(mapErrorCode(result.getCode()));
                    }
                }));
    }

    /**
     * @param type 1 collects the artist, 2 uncollects it
     */
    public void changeCollect(ArtistInfo artist, int type) {
        // Any type other than 2 counts as collecting, so 0 or 3 collect just as 1 does.
        boolean add = type != 2;
        addRequest(MusicApi.setCollectStatus(add ? CollectStatusType.ARTIST : CollectStatusType.ARTIST_CANCEL,
                artist.getId(), result -> {
                    ArtistMusicView view = getView();
                    if (view == null) {
                        return;
                    }
                    CollectState state = result.getData();
                    // The returned state must match the request: isCollected must be true after
                    // collecting and false after uncollecting. A null state or a failed call
                    // counts as failure.
                    boolean success = result.isOk() && state != null && state.isCollected() == add;
                    if (add) {
                        view.onCollectResult(success);
                    } else {
                        view.onUncollectResult(success);
                    }
                }));
    }
}
