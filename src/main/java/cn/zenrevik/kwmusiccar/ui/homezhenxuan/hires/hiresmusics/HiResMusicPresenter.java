/*
 * Loads the tracks of a hi-res zone and holds them for the fragment. loadZone fetches the zone
 * list and passes the first zone whose id matches to loadZoneModules. That method collects the
 * zone's module ids and requests their tracks, and onMusicsLoaded tags the tracks with the source
 * path, appends them to musicList and calls onSuccess on the view. Empty results and a missing
 * zone report error 3; other failures go through toErrorType or handleRequestState. The zone-list
 * request is kept in subscriptions, which are cancelled on detachView and on each new loadZone.
 */
package cn.zenrevik.kwmusiccar.ui.homezhenxuan.hires.hiresmusics;

import app.activity.MusicUtils;
import app.api.ModuleMusicApi;
import api.MusicApi;
import app.model2.RequestResult;
import presenter.BasePresenter;
import task.Cancelable;

import cn.zenrevik.base.bean.HiResZone;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.mod.quku.QukuRequestState;
import cn.zenrevik.statistics.SourceType;

import java.util.ArrayList;
import java.util.List;

class HiResMusicPresenter extends BasePresenter<HiResMusicView> {
    private final List<Cancelable> subscriptions = new ArrayList<>();
    private SourceType sourceType;
    private final List<Music> musicList = new ArrayList<>();

    @Override
    public void detachView() {
        cancelSubscriptions();
        super.detachView();
    }

    private void cancelSubscriptions() {
        for (Cancelable subscription : subscriptions) {
            subscription.cancel();
        }
        subscriptions.clear();
    }

    public void loadZone(String id) {
        // Nothing happens without an attached view, not even the loading state.
        if (getView() == null) return;
        getView().showLoading();
        // Drops any earlier zone-list request so that only one is pending.
        cancelSubscriptions();
        Cancelable subscription = MusicApi.requestHiResZones(result -> onZoneListLoaded(id, result));
        subscriptions.add(subscription);
    }

    private void onZoneListLoaded(String id, RequestResult<List<HiResZone>> result) {
        if (getView() == null) return;
        // Code 0 is success; any other code is mapped by toErrorType.
        if (result.getCode() == 0) {
            List<HiResZone> zoneList = result.getData();
            // An empty zone list and a list without the requested id both end in error 3.
            if (zoneList.size() == 0) {
                showError(3);
                return;
            }
            for (HiResZone zone : zoneList) {
                if (zone.getId().equals(id)) {
                    loadZoneModules(zone);
                    return;
                }
            }
            showError(3);
        } else {
            showError(toErrorType(result.getCode()));
        }
    }

    public void loadZoneModules(HiResZone zone) {
        super.showLoading();
        List<Long> subjectIds = new ArrayList<>();
        // Module ids keep the zone's module order.
        for(HiResZone.HiResModule module:zone.getModules()) {
            subjectIds.add(module.getId());
        }
        requestModules(subjectIds);
    }

    private void requestModules(List<Long> subjectIds) {
        ModuleMusicApi.requestModuleMusics(subjectIds , ( status , module, musics)-> onMusicsLoaded(status , module , musics));
    }

    private void onMusicsLoaded(QukuRequestState status, String module, List<Music> musics) {
        if (getView() == null) return;
        // LOADING shows the spinner again, SUCCESS delivers tracks, and every other state goes to
        // handleRequestState.
        switch (status) {
            case LOADING:
                super.showLoading();
                break;
            case SUCCESS:
                // An empty result reports error 3 and leaves musicList unchanged.
                if (musics.size() == 0) {
                    showError(3);
                    return;
                }
                // Tagging happens before the tracks are stored, so anything played from this list
                // carries the source path.
                playMusics(musics);
                // Appends rather than replaces, so each SUCCESS adds to the tracks already held.
                musicList.addAll(musics);
                getView().onSuccess();
                break;
            default:
                handleRequestState(status);
                break;
        }
    }

    protected void playMusics(List<Music> list) {
        MusicUtils.setListSourceTypePath(list, getSourceType(), true);
    }

    public List<Music> getMusicList() {
        // Returns the live list, not a copy; the fragment reads it directly for playback.
        return musicList;
    }

    public SourceType getSourceType() {
        return sourceType;
    }

    /**
     * The fragment sets this in createPresenter, before any load runs.
     */
    public void setSourceType(SourceType sourceType) {
        this.sourceType = sourceType;
    }

}
