package adview;

import app.model.AdEntity;

/**
 * An ad view with a skip button, whose text counts down the seconds until the ad can be skipped.
 */
public interface SkippableAdView extends AdView<AdEntity> {

    /** Told when the user skips or opens the ad. */
    interface OnAdActionListener {
        void onSkip(SkippableAdView view);

        void onOpen(SkippableAdView view);
    }

    void setSkipText(String text);

    void setOnAdActionListener(OnAdActionListener listener);
}
