/*
 * Fetches radio album pages and album track lists through MusicApi and turns each result into a
 * call on the attached view. Every callback checks getView first, so results that arrive while no
 * view is attached are dropped.
 */
package cn.zenrevik.kwmusiccar.ui.homeradio.radioaudio;

import presenter.BasePresenter;

import cn.zenrevik.base.bean.KwList;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.quku.AlbumInfo;

import java.util.List;

import app.model2.RequestResult;
import api.MusicApi;
import callback.ResultCallback;

class RadioAudioPresenter extends BasePresenter<RadioAudioView> {

    /**
     * Every page request asks for 30 albums. The base class's request-start hook runs before the
     * call goes out.
     */
    public void loadPage(int page) {
        super.onRequestStart();
        MusicApi.fetchAlbumList(page, 30, this::handleResult);
    }

    /**
     * A nonzero code goes to the base class's error handling, and the code is passed unchanged.
     */
    private void handleResult(RequestResult< List<AlbumInfo>> result) {
        // code 0 means the request succeeded
        if (result.getCode() == 0) {
            handleAlbumResult(result);
        } else {
            super.onRequestError(result.getCode());
        }
    }

    private void handleAlbumResult(RequestResult<List<AlbumInfo>> result) {
        final List< AlbumInfo> data = result.getData();

        // A missing or empty list is reported as state 3, which the fragment shows as the empty
        // state.
        if (data == null || data.size() == 0) {
            if (getView() != null) {
                getView().onLoadStateChanged(3);
            }
        } else {
            if(getView() != null ){
                getView().onSuccess(data);
            }
        }

    }



    /**
     * The index and page size are passed through unchanged. Failures go to onError, and their
     * codes are first mapped through toErrorCode.
     */
    public void loadMusicList(AlbumInfo album, int pageIndex, int pageSize, String loc){
        MusicApi.fetchMusicList(album, pageIndex, pageSize, new ResultCallback<KwList<Music>>() {
            @Override
            public void onResult(RequestResult<KwList<Music>> result) {
                if (result.isOk()) {
                    KwList<Music> data = result.getData();
                    // An empty track list is reported as code 3, the same code used for an empty
                    // album list.
                    if (data == null || data.size() == 0) {
                        if (RadioAudioPresenter.this.getView() != null) {
                            RadioAudioPresenter.this.getView().onError(3);
                        }
                    } else {

                        if (RadioAudioPresenter.this.getView() != null) {
                            RadioAudioPresenter.this.getView().onMusicListLoaded(data, album);
                        }
                    }
                } else {
                    if (RadioAudioPresenter.this.getView() != null) {
                        int code = BasePresenter.toErrorCode(result.getCode());
                        RadioAudioPresenter.this.getView().onError(code);
                    }
                }
            }
        });

    }
}
