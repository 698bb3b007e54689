package interceptor;

import android.graphics.Bitmap;

import com.zenrevik.h5.KwWebResourceRequest;
import com.zenrevik.h5.KwWebResourceResponse;
import com.zenrevik.h5.KwWebView;

/**
 * A customizer's hook into the app's web views: it may rewrite or drop URLs before they load,
 * answer requests itself and claim navigations.
 */
public interface WebRequestInterceptor {
    /**
     * Returns the URL to load, or null to drop the load.
     */
    String intercept(KwWebView view, String url);

    void onPageStarted(KwWebView view, String url, Bitmap favicon);

    void onPageFinished(KwWebView view, String url);

    KwWebResourceResponse shouldInterceptRequest(KwWebView view, KwWebResourceRequest request);

    KwWebResourceResponse shouldInterceptUrl(KwWebView view, String url);

    boolean shouldOverrideRequest(KwWebView view, KwWebResourceRequest request);

    boolean shouldOverrideUrl(KwWebView view, String url);
}
