/*
 * Adapts the SDK WebViewClient callbacks to overridable methods that take KwWebView and the Kw
 * wrapper types. The init block builds one anonymous WebViewClient, exposed as webViewClient for
 * KwWebView.setKwWebViewClient to install. Each callback checks that the view is a KwWebView,
 * wraps the request, error, response and SSL objects, and forwards them to the matching open
 * method. For other views most callbacks fall back to the SDK default. The errorCode form of
 * onReceivedError and onReceivedSslError do nothing for other views.
 */
package com.zenrevik.h5

import android.graphics.Bitmap
import com.tencent.smtt.export.external.interfaces.SslError
import com.tencent.smtt.export.external.interfaces.SslErrorHandler
import com.tencent.smtt.export.external.interfaces.WebResourceError
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.export.external.interfaces.WebResourceResponse
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient

open class KwWebViewClient {

    val webViewClient: WebViewClient

    init {
        webViewClient = object : WebViewClient() {
            // A non-null response from the hook is served instead of a network load; null falls
            // back to the SDK default.
            override fun shouldInterceptRequest(view: WebView?, url: String?): WebResourceResponse? {
                if (view is KwWebView) {
                    this@KwWebViewClient.shouldInterceptUrl(view, url)?.let {
                        return it
                    }
                }
                return super.shouldInterceptRequest(view, url)
            }

            override fun shouldInterceptRequest(
                view: WebView?,
                request: WebResourceRequest?
            ): WebResourceResponse? {
                if (view is KwWebView) {
                    // This follows the same rule as the url overload, with the raw request wrapped
                    // as a KwWebResourceRequest.
                    this@KwWebViewClient.shouldInterceptRequest(view,
                        KwWebResourceRequest(request)
                    )?.let {
                        return it
                    }
                }
                return super.shouldInterceptRequest(view, request)
            }

            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                // For a KwWebView the subclass alone decides. True tells the SDK the load is
                // handled, so the view does not load the URL itself.
                return if (view is KwWebView) {
                    this@KwWebViewClient.shouldOverrideUrl(view, url)
                } else super.shouldOverrideUrlLoading(view, url)
            }

            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                if (view is KwWebView) {
                    return this@KwWebViewClient.shouldOverrideRequest(view,
                        KwWebResourceRequest(request)
                    )
                }
                return super.shouldOverrideUrlLoading(view, request)
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                if (view is KwWebView) {
                    // The subclass hook runs before the SDK default, and both run for a KwWebView;
                    // onPageFinished follows the same order.
                    this@KwWebViewClient.onPageStarted(view, url, favicon)
                }
                super.onPageStarted(view, url, favicon)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                if (view is KwWebView) {
                    this@KwWebViewClient.onPageFinished(view, url)
                }
                super.onPageFinished(view, url)
            }

            override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
                // super is never called in this overload, so for a non-KwWebView this error is
                // ignored.
                if (view is KwWebView) {
                    this@KwWebViewClient.onReceivedError(view, errorCode, description, failingUrl)
                }
            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                // Here super runs first, then the hook. The hook defaults to a no-op, so unlike
                // its neighbours it needs no override.
                super.onReceivedError(view, request, error)
                if (view is KwWebView) {
                    this@KwWebViewClient.onReceivedResourceError(view,
                        KwWebResourceRequest(request),
                        KwWebResourceError(error)
                    )
                }
            }

            override fun onReceivedHttpError(
                view: WebView?,
                request: WebResourceRequest?,
                errorResponse: WebResourceResponse?
            ) {
                super.onReceivedHttpError(view, request, errorResponse)
                if (view is KwWebView) {
                    this@KwWebViewClient.onReceivedHttpError(view,
                        KwWebResourceRequest(request),
                        errorResponse?.let { KwWebResourceResponse(it) }
                    )
                }
            }

            override fun onReceivedSslError(
                view: WebView?,
                handler: SslErrorHandler?,
                error: SslError?
            ) {
                // super is not called, so the SDK's default SSL handling does not run. The outcome
                // depends on what the override does with the wrapped handler.
                if (view is KwWebView) {
                    this@KwWebViewClient.onReceivedSslError(view,
                        KwSslErrorHandler(handler),
                        KwSslError(error)
                    )
                }
            }
        }
    }

    /**
     * Returning null lets the SDK fetch the URL normally.
     */
    open fun shouldInterceptUrl(view: KwWebView?, url: String?): KwWebResourceResponse? = null

    /**
     * Returning null lets the SDK fetch the request normally.
     */
    open fun shouldInterceptRequest(view: KwWebView?, request: KwWebResourceRequest?): KwWebResourceResponse? = null

    /**
     * This default throws. A subclass used with a KwWebView must override it, as well as
     * shouldOverrideRequest, onReceivedError, onReceivedHttpError and onReceivedSslError, since
     * each is reached from the callbacks above.
     */
    open fun shouldOverrideUrl(view: KwWebView?, url: String?): Boolean = throw NullPointerException()

    open fun shouldOverrideRequest(view: KwWebView?, request: KwWebResourceRequest?): Boolean = throw NullPointerException()

    /**
     * Both page hooks default to no-ops, so overriding them is optional.
     */
    open fun onPageStarted(view: KwWebView?, url: String?, favicon: Bitmap?) {}

    open fun onPageFinished(view: KwWebView?, url: String?): Unit {}

    open fun onReceivedError(view: KwWebView?, errorCode: Int, description: String?, failingUrl: String?): Unit = throw NullPointerException()

    open fun onReceivedResourceError(view: KwWebView, request: KwWebResourceRequest, error: KwWebResourceError?) = Unit

    open fun onReceivedHttpError(view: KwWebView?, request: KwWebResourceRequest?, errorResponse: KwWebResourceResponse?): Unit = throw NullPointerException()

    open fun onReceivedSslError(view: KwWebView?, handler: KwSslErrorHandler?, error: KwSslError?): Unit = throw NullPointerException()

    companion object

}
