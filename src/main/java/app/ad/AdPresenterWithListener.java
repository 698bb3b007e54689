/*
 * An ad presenter that can take a listener; the listener is handed the updated presenter itself.
 */
package app.ad;

import cn.zenrevik.mod.ad.base.mvp.presenter.IAdPresenter;

import adview.SkippableAdView;

public interface AdPresenterWithListener<V extends SkippableAdView> extends IAdPresenter<V> {
    void setListener(Listener listener);

    interface Listener {

        void onAdPresenterUpdated(AdPresenterWithListener<?> adPresenter);

    }
}
