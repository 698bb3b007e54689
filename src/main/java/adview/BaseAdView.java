package adview;

import app.model.AdEntity;

/**
 * The state every ad view shares: the bound ad, the image load listener and the listener of the
 * user's skip and open actions.
 */
public abstract class BaseAdView implements SkippableAdView {

    private AdEntity data;
    private OnImageLoadListener imageLoadListener;
    private OnAdActionListener actionListener;

    @Override
    public AdEntity getData() {
        return data;
    }

    @Override
    public void setOnImageLoadListener(OnImageLoadListener listener) {
        this.imageLoadListener = listener;
    }

    @Override
    public void setOnAdActionListener(OnAdActionListener listener) {
        this.actionListener = listener;
    }

    @Override
    public void bindData(AdEntity data) {
        if (!showAd(data)) {
            setAdLoaded(false);
        }
    }

    /** Binds the ad; false when there is none. */
    @Override
    public boolean showAd(AdEntity ad) {
        this.data = ad;
        return ad != null;
    }

    /** Reports whether the ad's image loaded. */
    protected void setAdLoaded(boolean loaded) {
        if (imageLoadListener != null) {
            imageLoadListener.onImageLoaded(this, loaded);
        }
    }

    protected void skipAd() {
        if (actionListener != null) {
            actionListener.onSkip(this);
        }
    }

    protected void openAd() {
        if (actionListener != null) {
            actionListener.onOpen(this);
        }
    }

    public abstract void onVisibilityChanged(boolean visible);
}
