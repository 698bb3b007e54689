/*
 * Requests one page of radios from MusicApi and routes the result to the view or to a state
 * display. loadRadios marks the request started, and the asynchronous callback handleResponse
 * splits on the result code. A non-empty list goes to RadioView.onSuccess, and any other outcome
 * goes to showState.
 */
package radio;

import presenter.BasePresenter;

import app.model2.RequestResult;

import api.MusicApi;

import cn.zenrevik.base.bean.quku.RadioInfo;

import java.util.List;

public class RadioPresenter extends BasePresenter<RadioView> {

    public void loadRadios(int pageIndex) {
        super.onRequestStart();
        // Page size is fixed at 30 items per request.
        MusicApi.requestRadioList(pageIndex, 30, this::handleResponse);
    }

    private void handleRadioList(RequestResult<List<RadioInfo>> result) {
        List<RadioInfo> radios = result.getData();
        // A null or empty list shows state 3, even when the result code was 0.
        if (radios != null && radios.size() != 0) {
            if (getView() != null) {
                getView().onSuccess(radios);
            }
        } else {
            // empty result
            showState(3);
        }
    }

    private void handleResponse(RequestResult result) {
        if (result.getCode() == 0) {
            handleRadioList(result);
        } else {
            // Any non-zero result code is passed directly to showState.
            super.showState(result.getCode());
        }
    }
}
