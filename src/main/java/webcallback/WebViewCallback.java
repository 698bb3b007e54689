package webcallback;

import android.graphics.Bitmap;

import com.zenrevik.h5.KwSslError;
import com.zenrevik.h5.KwSslErrorHandler;
import com.zenrevik.h5.KwWebResourceRequest;
import com.zenrevik.h5.KwWebResourceResponse;
import com.zenrevik.h5.KwWebView;

/**
 * Page events that a web view's delegating client hands on. Each has a default, so a window
 * overrides only the events it uses; an unhandled URL is left to the web view.
 */
public interface WebViewCallback {
    default void onPageStarted(KwWebView view, String url, Bitmap favicon) {
    }

    default void onPageFinished(KwWebView view, String url) {
    }

    default void onReceivedError(KwWebView view, int errorCode, String description, String failingUrl) {
    }

    default void onReceivedHttpError(KwWebView view, KwWebResourceRequest request, KwWebResourceResponse errorResponse) {
    }

    default void onReceivedSslError(KwWebView view, KwSslError error, KwSslErrorHandler handler) {
    }

    default boolean shouldOverrideRequest(KwWebView view, KwWebResourceRequest request) {
        return false;
    }

    default boolean shouldOverrideUrl(KwWebView view, String url) {
        return false;
    }
}
