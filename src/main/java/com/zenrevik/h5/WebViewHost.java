package com.zenrevik.h5;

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
}
