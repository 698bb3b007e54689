package com.zenrevik.h5;

import java.util.Collections;
import java.util.Map;

/**
 * The window that shows a web page: the JS bridge reaches its web view and asks it to load, show
 * loading, close or open a pay page through this.
 */
public interface WebViewHost {
    KwWebView getWebView();

    void onLoadUrl(String url);

    void setLoading(boolean loading);

    void onClose();

    void notifyPay(String url, String title, boolean showQuestion);

    /** Whether a user signed in through this window; a window that signs no one in says no. */
    default boolean isLoggedIn() {
        return false;
    }

    /** The statistics parameters of the page; none unless the window keeps some. */
    default Map<String, String> getStatParams() {
        return Collections.emptyMap();
    }
}
