/*
 * Fetches the vinyl album list from VinylQukuManager and relays each callback to the attached
 * VinylView. loadAlbums reports loading first. The listener then turns LOADING into another
 * loading notice, SUCCESS into handleData, and every other state into notifyRequestState.
 * handleData sends state 3 for an empty list and onSuccess otherwise.
 */
package cn.zenrevik.kwmusiccar.ui.homezhenxuan.vinyl;

import presenter.BasePresenter;

import service.OnVinylListChangeListener;

import cn.zenrevik.base.bean.vinylquku.VinylAlbumInfo;
import cn.zenrevik.mod.quku.QukuRequestState;

import java.util.List;

import quku.VinylQukuManager;

/**
 * 发烧黑胶的Presenter
 */
class VinylPresenter extends BasePresenter<VinylView> {

    private void handleData(List<VinylAlbumInfo> vinylAlbumList) {
        if (vinylAlbumList.size() == 0) {
            // 列表为空时通知空状态
            notifyState(3);
            return;
        }
        notifySuccess(vinylAlbumList);
    }

    /**
     * 拉取发烧黑胶专辑列表
     */
    public void loadAlbums() {
        super.notifyLoading();
        VinylQukuManager.requestAlbumList(new OnVinylListChangeListener() {
            @Override
            public void onResult(QukuRequestState state, String tips, List<VinylAlbumInfo> vinylAlbumList) {
                switch (state) {
                    case LOADING:
                        VinylPresenter.super.notifyLoading();
                        break;
                    case SUCCESS:
                        handleData(vinylAlbumList);
                        break;
                    default:
                        VinylPresenter.super.notifyRequestState(state);
                }
            }
        });
    }

    protected void notifySuccess(List<VinylAlbumInfo> albumList) {
        // Results are dropped when no view is attached.
        if (getView() != null) {
            getView().onSuccess(albumList);
        }
    }
}
