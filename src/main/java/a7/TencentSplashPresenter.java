/*
 * Implements a splash ad presenter that never loads an ad: load and show both set State.Fail at
 * once. Each state change is reported to the listener from setStateListener, if one is set. The
 * view is kept only from attachView until detachView or release, and the second listener from
 * setListener is ignored.
 */
package a7;

import adview.SkippableAdView;
import app.ad.AdPresenterWithListener;
import cn.zenrevik.mod.ad.base.AdType;

/**
 * The splash ad of the Tencent ad network. That network is not served to this build, so every load
 * fails and the next source is tried.
 */
public class TencentSplashPresenter implements AdPresenterWithListener<SkippableAdView> {

    private AdPresenterListener<SkippableAdView> stateListener;
    private SkippableAdView view;
    /**
     * Starts at Init and leaves it only for Fail, which setState sets.
     */
    private State state = State.Init;

    @Override
    public void setStateListener(AdPresenterListener<SkippableAdView> listener) {
        this.stateListener = listener;
    }

    @Override
    public void setListener(Listener listener) {
    }

    @Override
    public void attachView(SkippableAdView view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        view = null;
    }

    @Override
    public SkippableAdView getView() {
        return view;
    }

    @Override
    public State getState() {
        return state;
    }

    @Override
    public AdType getType() {
        return AdType.TencentSplash;
    }

    @Override
    public void load() {
        setState(State.Fail);
    }

    @Override
    public void show() {
        setState(State.Fail);
    }

    @Override
    public void release() {
        view = null;
    }

    /**
     * Stores the state before notifying, so a listener that reads getState inside onStateChanged
     * sees the new value; with no listener set, the change is only stored.
     */
    private void setState(State newState) {
        state = newState;
        if (stateListener != null) {
            stateListener.onStateChanged(this, newState);
        }
    }
}
