/*
 * Loads sound scenes through MusicApi and turns the result into RelaxView's own states:
 * RELAX_NO_NETWORK (1), RELAX_EMPTY (2) and RELAX_FAILED (3), which differ from BaseView's codes.
 */
package mvp;

import api.MusicApi;
import cn.zenrevik.base.bean.KwList;
import cn.zenrevik.base.bean.quku.SoundSceneInfo;
import contract.RelaxView;
import presenter.BasePresenter;

/**
 * Loads the sound scenes, with RelaxView's own load states.
 */
public class RelaxPresenter extends BasePresenter<RelaxView> {

    static final int RELAX_EMPTY = 2;
    static final int RELAX_FAILED = 3;
    static final int RELAX_NO_NETWORK = 1;

    public void loadSceneList() {
        RelaxView start = getView();
        if (start != null) {
            // onLoadStart is called before the request is queued, so the view can show loading
            // first.
            start.onLoadStart();
        }
        addRequest(MusicApi.fetchSoundScenes(result -> {
            RelaxView view = getView();
            if (view == null) {
                return;
            }
            // On success, null data, a null list and an empty list all give RELAX_EMPTY.
            KwList<SoundSceneInfo> scenes = result.getData();
            // A failure becomes RELAX_NO_NETWORK only when mapErrorCode gives STATE_NETWORK; every
            // other code becomes RELAX_FAILED.
            if (!result.isOk()) {
                view.onLoadStateChanged(mapErrorCode(result.getCode()) == STATE_NETWORK
                        ? RELAX_NO_NETWORK : RELAX_FAILED);
            } else if (scenes == null || scenes.getList() == null || scenes.getList().isEmpty()) {
                view.onLoadStateChanged(RELAX_EMPTY);
            } else {
                view.onSceneListLoaded(result);
            }
        }));
    }
}
