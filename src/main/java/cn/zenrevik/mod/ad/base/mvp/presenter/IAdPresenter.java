package cn.zenrevik.mod.ad.base.mvp.presenter;

import cn.zenrevik.mod.ad.base.AdType;

/**
 * One source of an ad shown in a view: it loads the ad, shows it when asked and reports each
 * change of its state to its listener.
 */
public interface IAdPresenter<V> {

    enum State {
        Init, Loading, Loaded, Showing, Fail, Skip, OpenAd, Success, ForceStop
    }

    interface AdPresenterListener<V> {
        void onStateChanged(IAdPresenter<V> presenter, State state);
    }

    void setStateListener(AdPresenterListener<V> listener);

    void attachView(V view);

    void detachView();

    V getView();

    State getState();

    AdType getType();

    void load();

    void show();

    void release();
}
