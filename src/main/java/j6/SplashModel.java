package j6;

import callback.ResultCallback;

/**
 * Loads the splash ad of one source.
 */
public interface SplashModel<T> {
    void loadSplashAd(ResultCallback<T> listener);
}
