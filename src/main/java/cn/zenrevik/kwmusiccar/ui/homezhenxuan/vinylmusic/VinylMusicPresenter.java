/*
 * Loads a vinyl album's detail and collect state for VinylMusicView and toggles whether the album
 * is collected. setAlbumInfo must be called before the loads; without an album, loadDetail reports
 * FAILURE and loadCollectState shows the button as uncollected. Detail callbacks are routed by
 * QukuRequestState: loading is passed on, success either shows the data or reports empty state 3,
 * and any other state is a failure. Collect-manager integer states are mapped to a collected flag,
 * and every call into the view first checks that one is attached.
 */
package cn.zenrevik.kwmusiccar.ui.homezhenxuan.vinylmusic;

import presenter.BasePresenter;

import cn.zenrevik.base.bean.vinylquku.VinylAlbumDetailInfo;
import cn.zenrevik.base.bean.vinylquku.VinylAlbumInfo;
import cn.zenrevik.mod.quku.QukuRequestState;

import app.activity.ToastUtil;

import request.VinylAlbumDetailRequest;

import vinyl.VinylCallback;
import vinyl.VinylCollectCallback;
import vinyl.VinylManager;

class VinylMusicPresenter extends BasePresenter<VinylMusicView> {

    private VinylAlbumInfo mAlbumInfo;
    /**
     * One request object is kept and reused for every load and retry.
     */
    private VinylAlbumDetailRequest mDetailLoader = new VinylAlbumDetailRequest();

    public VinylMusicPresenter() {
    }

    /**
     * State 3 means collected, and 1, 2 or 4 mean not collected; any other value returns early and
     * leaves the button untouched.
     */
    public void loadCollectState() {
        if (mAlbumInfo == null) {
            if (getView() != null) getView().updateCollectButton(false);
            return;
        }
        VinylManager.getInstance().checkCollected(
                mAlbumInfo.getAlbumId(),
                new VinylCollectCallback() {

                    @Override
                    public void onCollectState(int state) {
                        boolean isCollected;
                        if (state == 3) {
                            isCollected = true;
                        } else if (state == 1 || state == 2 || state == 4) {
                            isCollected = false;
                        } else {
                            return;
                        }

                        if (getView() != null)
                            getView().updateCollectButton(isCollected);
                    }
                }
        );
    }

    public void loadDetail() {
        // Without an album there is nothing to request, so FAILURE is reported at once and no
        // loading state is shown.
        if (mAlbumInfo == null) {
            notifyFailure(QukuRequestState.FAILURE);
            return;
        }
        notifyLoading();
        mDetailLoader.request(mAlbumInfo, this::onDetailState);
    }

    private void onDetailState(QukuRequestState state, String msg, VinylAlbumDetailInfo data) {
        // Only SUCCESS carries data to show; any state other than LOADING and SUCCESS is forwarded
        // as a failure.
        switch (state) {
            case LOADING: {
                notifyLoading();
                break;
            }
            case SUCCESS: {
                handleDetail(data);
                break;
            }
            default: {
                notifyFailure(state);
                break;
            }
        }
    }

    private void handleDetail(VinylAlbumDetailInfo data) {
        // An empty track list reports state 3, which the fragment shows as its empty view; a
        // non-empty list is delivered for display.
        if (data.getMusicList().size() == 0) {
            notifyState(3);
        } else {
            deliverDetail(data);
        }

    }

    /**
     * Protected so a subclass can change how detail reaches the view; it is dropped when no view
     * is attached.
     */
    protected void deliverDetail(VinylAlbumDetailInfo data) {
        if (getView() != null)
            getView().showAlbumDetail(data);
    }

    public void setAlbumInfo(VinylAlbumInfo albumInfo) {
        mAlbumInfo = albumInfo;
    }

    /**
     * Result 2 shows a network-error toast and uncollected, 5 shows collected, and 6 or 7 show
     * uncollected. Any other value calls nothing, so the collect views stay disabled as
     * onLikeClick left them.
     */
    public void toggleFavorite() {
        VinylManager.getInstance().toggleCollect(
                mAlbumInfo,
                new VinylCallback() {

                    @Override
                    public void onResult(int state) {
                        if (state == 2) {
                            if (getView() != null) {
                                ToastUtil.postToastForced("网络错误");
                                getView().updateCollectButton(false);
                            }

                        } else if (state == 5) {
                            if (getView() != null) getView().updateCollectButton(true);
                        } else if (state == 6) {
                            if (getView() != null) getView().updateCollectButton(false);
                        } else if (state == 7) {
                            if (getView() != null) getView().updateCollectButton(false);
                        }
                    }
                }
        );
    }
}
