package com.zenrevik.h5;

/**
 * Told by the JS bridge when the page asks to start or cancel its loading state.
 */
public interface StringResultListener {
    void onSuccess(String result);

    void onError(String error);
}
