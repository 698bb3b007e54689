package adview;

import app.model.AdEntity;

/**
 * A view that shows one ad and tells its listener whether the ad's image loaded.
 */
public interface AdView<T extends AdEntity> {

    interface OnImageLoadListener {
        void onImageLoaded(AdView<?> view, boolean isLoadFinish);
    }

    /** The ad bound to the view, or null. */
    T getData();

    void setOnImageLoadListener(OnImageLoadListener listener);

    /** Binds the ad and starts showing it. */
    void bindData(T data);

    /** Starts showing the ad; false when the view cannot show it. */
    boolean showAd(T ad);
}
