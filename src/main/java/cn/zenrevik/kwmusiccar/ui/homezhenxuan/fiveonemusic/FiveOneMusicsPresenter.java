/*
 * Presenter for the album track screen. It holds one cancelable track request handle and cancels
 * it when destroyed.
 */
package cn.zenrevik.kwmusiccar.ui.homezhenxuan.fiveonemusic;

import presenter.BasePresenter;

import task.Cancelable;

class FiveOneMusicsPresenter extends BasePresenter<Object> {

    private Cancelable musicsCall;

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (musicsCall != null) {
            musicsCall.cancel();
        }
    }
}
