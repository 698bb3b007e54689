/*
 * Loads the home radio page's data for HomeRadioView. Music radios, audio radios and albums each
 * keep a RequestState: a load sets it to LOADING, and the callback sets SUCCESS or a state derived
 * from the response code. Each load first shows the section's loading UI, then delivers the list
 * or an error mapped by mapErrorStatus. Chapter lists are fetched separately, with no tracked
 * state. Every view call is null-checked because the view may be detached when a callback arrives.
 */
package cn.zenrevik.kwmusiccar.ui.homeradio;

import content.ChapterListRequest;

import presenter.BasePresenter;

import app.prinedor.ApiError;
import app.prinedor.PrineDorApi;
import app.prinedor.ResponseCallback;
import app.model2.RequestResult;

import api.MusicApi;
import callback.ResultCallback;

import cn.zenrevik.base.bean.quku.AlbumInfo;
import cn.zenrevik.base.bean.quku.RadioInfo;
import cn.zenrevik.bean.BookBean;
import cn.zenrevik.bean.online.ChapterListInfo;
import cn.zenrevik.mvp.presenter.RequestState;

import java.util.List;

class HomeRadioPresenter extends BasePresenter<HomeRadioView> {


    //听电台 Tab
    private RequestState musicRadioState = RequestState.NONE;

    /**
     * Code 0 marks success even if the list turns out empty. Any other code becomes the stored
     * state, and the view gets the mapped error.
     */
    private void handleMusicRadioResponse(RequestResult<List<RadioInfo>> resp) {
        int code = resp.getCode();
        if (code == 0) {
            musicRadioState = RequestState.SUCCESS;
            deliverMusicRadios(resp);
        } else {
            musicRadioState = RequestState.Companion.fromCode(code);
            if (getView() != null) {
                getView().onMusicRadioError(mapErrorStatus(code));
            }
        }
    }

    /**
     * A null or empty list calls showState(3) and leaves the tab untouched, so the state stays
     * SUCCESS with nothing shown.
     */
    private void deliverMusicRadios(RequestResult<List<RadioInfo>> resp) {
        List<RadioInfo> list = resp.getData();
        if (list == null || list.size() == 0) {
            showState(3);
        } else {
            if (getView() != null) {
                getView().showMusicRadios(list);
            }
        }
    }


    public void loadMusicRadios() {
        musicRadioState = RequestState.LOADING;
        if (getView() != null) {
            getView().showMusicRadioLoading();
        }
        MusicApi.fetchMusicRadios(0, 10, this::handleMusicRadioResponse);
    }

    //新增的电台 Tab
    private RequestState audioRadioState = RequestState.NONE;

    private void handleAudioRadioResponse(RequestResult<List<RadioInfo>> resp) {
        int code = resp.getCode();
        if (code == 0) {
            audioRadioState = RequestState.SUCCESS;
            deliverAudioRadios(resp);
        } else {
            audioRadioState = RequestState.Companion.fromCode(code);
            if (getView() != null) {
                getView().onAudioRadioError(mapErrorStatus(code));
            }
        }
    }

    private void deliverAudioRadios(RequestResult<List<RadioInfo>> resp) {
        List<RadioInfo> list = resp.getData();
        if (list == null || list.size() == 0) {
            showState(3);
        } else {
            if (getView() != null) {
                getView().showAudioRadios(list);
            }
        }
    }

    /**
     * Same flow as loadMusicRadios, for the audio-radio section.
     */
    public void loadAudioRadios() {
        audioRadioState = RequestState.LOADING;
        if (getView() != null) {
            getView().showAudioRadioLoading();
        }
        MusicApi.fetchAudioRadios(0, 10, this::handleAudioRadioResponse);
    }


    //听书 Tab
    private RequestState albumState = RequestState.NONE;

    /**
     * page and size go straight into the request; the fragment passes 0 and 20. A non-null result
     * goes to onChaptersLoaded with the original book. Otherwise apiError.code is forwarded, which
     * requires apiError to be present whenever result is null. No RequestState is kept, so
     * retryFailedRequests never repeats this request.
     */
    public void loadChapters(final BookBean book, int page, int size) {
        ChapterListRequest chapterListRequest = new ChapterListRequest();
        chapterListRequest.setPage(page);
        chapterListRequest.setSize(size);
        chapterListRequest.setBookId(book.mBookId);
        PrineDorApi.getChapterList(chapterListRequest, new ResponseCallback<ChapterListInfo>() {
            @Override
            public void onResult(ApiError apiError, ChapterListInfo result) {
                if (result != null) {
                    if (getView() != null) {
                        getView().onChaptersLoaded(book, result);
                    }
                } else {
                    if (getView() != null) {
                        getView().onChaptersLoadFailed(apiError.code);
                    }
                }
            }
        });
    }

    public void loadAlbums() {
        albumState = RequestState.LOADING;
        if (getView() != null) {
            getView().showAlbumLoading();
        }
        MusicApi.fetchAlbums(new ResultCallback<List<AlbumInfo>>() {
            @Override
            public void onResult(RequestResult<List<AlbumInfo>> resp) {
                // Success is judged by non-null data, not by the code, so an empty list is still
                // shown as albums.
                if (resp.getData() != null) {
                    albumState = RequestState.SUCCESS;
                    if (getView() != null) {
                        getView().showAlbums(resp.getData());
                    }
                } else {
                    int code = resp.getCode();
                    albumState = RequestState.Companion.fromCode(code);
                    if (getView() != null) {
                        getView().onAlbumError(mapErrorStatus(code));
                    }
                }
            }
        });
    }


    //自动重试失败了的部分
    public void retryFailedRequests() {
        // Nothing is retried while no view is attached.
        if (getView() == null) {
            return;
        }
        // Only connection failures are retried; other error states wait for a manual refresh.
        if (musicRadioState == RequestState.CONNECT_FAILED) {
            loadMusicRadios();
        }
        if (audioRadioState == RequestState.CONNECT_FAILED) {
            loadAudioRadios();
        }
        if (albumState == RequestState.CONNECT_FAILED) {
            loadAlbums();
        }

    }


}
