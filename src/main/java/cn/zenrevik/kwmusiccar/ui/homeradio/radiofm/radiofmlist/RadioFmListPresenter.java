/*
 * Loads FM station lists for RadioFmListView from FmRepository: national stations by a fixed id,
 * and collected stations with both extra arguments set to 0. Each load signals loading first. Its
 * callback forwards a nonzero error code as the load state, turns a null or empty list into state
 * 3, and otherwise passes the list to onSuccess while a view is attached.
 */
package cn.zenrevik.kwmusiccar.ui.homeradio.radiofm.radiofmlist;

import presenter.BasePresenter;

import request.FmRepository;

import cn.zenrevik.base.bean.fm.FMContent;

import java.util.List;

class RadioFmListPresenter extends BasePresenter<RadioFmListView> {

    public void loadNationalFm() {
        notifyLoading();
        long nationalId = 3;
        FmRepository.requestFmList(nationalId, this::onNationalResult);
    }

    /**
     * Error 0 means success. Other codes pass through unchanged, so the view shows 2 as a network
     * error and any other value as a server error.
     */
    private void onNationalResult(int error, String msg, List list) {
        if (error == 0) {
            deliverNationalList(list);
        } else {
            super.notifyLoadState(error);
        }
    }

    private void deliverNationalList(List<FMContent> list) {
        // A null or empty national list becomes state 3, which the view shows as empty.
        if (list == null || list.size() == 0) {
            notifyLoadState(3);
        } else if (getView() != null) {
            getView().onSuccess(list);
        }
    }

    public void loadCollectFm() {
        notifyLoading();
        FmRepository.requestCollectedFm(0, 0, this::onCollectResult);
    }

    private void onCollectResult(int error, String msg, List list) {
        if (error == 0) {
            // The collected path checks for an empty result inline before delivering, with the
            // same outcome as the check in deliverNationalList.
            if (list == null || list.size() == 0) {
                notifyLoadState(3);
            } else {
                deliverFmList(list);
            }
        } else {
            super.notifyLoadState(error);
        }
    }

    private void deliverFmList(List<FMContent> list) {
        // Delivers only while a view is attached; otherwise the result is dropped.
        if (getView() != null) {
            getView().onSuccess(list);
        }
    }
}
