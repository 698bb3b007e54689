package o6;

import adview.SkippableAdView;
import app.ad.AdPresenterWithListener;
import app.splash2.SplashAdEntity;
import app.splash3.SplashAdModel;
import cn.zenrevik.mod.ad.base.AdType;

/**
 * The app's own splash ad: loaded through SplashAdModel and shown in the attached view. No ad, or
 * a view that refuses it, is a failure. The ad has no sound, so the update listener is never told
 * of an audio ending.
 */
public class KwSplashPresenter implements AdPresenterWithListener<SkippableAdView> {

    private final SplashAdModel model = new SplashAdModel();
    private AdPresenterListener<SkippableAdView> stateListener;
    private Listener listener;
    private SkippableAdView view;
    private SplashAdEntity ad;
    private State state = State.Init;

    @Override
    public void setStateListener(AdPresenterListener<SkippableAdView> listener) {
        this.stateListener = listener;
    }

    @Override
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void attachView(SkippableAdView view) {
        this.view = view;
        if (view != null) {
            view.setOnAdActionListener(new SkippableAdView.OnAdActionListener() {
                @Override
                public void onSkip(SkippableAdView v) {
                    setState(State.Skip);
                }

                @Override
                public void onOpen(SkippableAdView v) {
                    setState(State.OpenAd);
                }
            });
        }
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
        return AdType.KwSplash;
    }

    @Override
    public void load() {
        setState(State.Loading);
        model.loadSplashAd(result -> {
            if (state != State.Loading) {
                return;
            }
            SplashAdEntity entity = result == null || !result.isOk() ? null : result.getData();
            if (entity == null || !entity.isValid()) {
                setState(State.Fail);
            } else {
                ad = entity;
                setState(State.Loaded);
            }
        });
    }

    @Override
    public void show() {
        if (ad == null || view == null || !view.showAd(ad)) {
            setState(State.Fail);
            return;
        }
        setState(State.Showing);
    }

    @Override
    public void release() {
        if (state == State.Loading || state == State.Loaded || state == State.Showing) {
            setState(State.ForceStop);
        }
        ad = null;
        view = null;
    }

    private void setState(State newState) {
        state = newState;
        if (stateListener != null) {
            stateListener.onStateChanged(this, newState);
        }
    }
}
