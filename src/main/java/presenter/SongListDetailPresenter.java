/*
 * Loads a song list's details and its collected state, and changes that state, each through the
 * music API and addRequest. Answers reach the view only while one is attached. Failures become
 * onRequestFailed, a null state or a false result.
 */
package presenter;

import api.MusicApi;
import app.model2.RequestResult;
import app.playback.state.CollectState;
import cn.zenrevik.base.bean.quku.SongListInfo;
import cn.zenrevik.open.base.CollectStatusType;
import contract.SongListDetailView;

/**
 * Loads a song list's details and reads and changes whether the user collected it.
 */
public class SongListDetailPresenter extends BasePresenter<SongListDetailView> {

    public void loadSongListInfo(SongListInfo info) {
        // A null list or an id of 0 or less is ignored, with no view call.
        if (info == null || info.getId() <= 0) {
            return;
        }
        addRequest(MusicApi.fetchSongListDetail(info.getId(), (RequestResult<SongListInfo> r) -> {
            SongListDetailView view = getView();
            if (view == null) {
                return;
            }
            if (r.isOk() && r.getData() != null) {
                view.onSongListInfoLoaded(r.getData());
            } else {
                view.onRequestFailed();
            }
        }));
    }

    public void requestCollectState(SongListInfo info) {
        if (info == null) {
            return;
        }
        // The id is sent as text, together with the song list status code.
        addRequest(MusicApi.checkCollected(String.valueOf(info.getId()), CollectStatusType.SONG_LIST.getCode(),
                (RequestResult<Boolean> r) -> {
                    SongListDetailView view = getView();
                    if (view != null) {
                        // A failed or empty answer gives null rather than an uncollected state.
                        view.onCollectStateLoaded(r.isOk() && r.getData() != null
                                ? CollectState.of(r.getData()) : null);
                    }
                }));
    }

    /** type 1 collects the list, 2 takes it out of the collection. */
    public void changeCollectState(SongListInfo info, int type) {
        // Any type other than 1 is treated as an uncollect.
        final boolean collect = type == 1;
        addRequest(MusicApi.setCollectStatus(collect ? CollectStatusType.SONG_LIST : CollectStatusType.SONG_LIST_CANCEL,
                info.getId(), (RequestResult<CollectState> r) -> {
                    SongListDetailView view = getView();
                    if (view == null) {
                        return;
                    }
                    // Success also needs the returned state to match the request; for example, a
                    // collect that comes back not collected counts as failed.
                    boolean done = r.isOk() && r.getData() != null && r.getData().isCollected() == collect;
                    // The result goes to whichever callback matches the direction that was asked
                    // for.
                    if (collect) {
                        view.onCollectResult(done);
                    } else {
                        view.onUncollectResult(done);
                    }
                }));
    }
}
