/*
 * Presenter for the VIP song list detail page; when the view detaches it cancels requestTask if
 * one was set.
 */
package cn.zenrevik.kwmusiccar.ui.homezhenxuan.vipsonglistdetail;

import presenter.BasePresenter;

import task.Cancelable;

class VipSongListDetailPresenter extends BasePresenter<Object> {


    private Cancelable requestTask;


    @Override
    public void detachView() {
        super.detachView();
        if(requestTask != null){
            requestTask.cancel();
        }
    }
}
