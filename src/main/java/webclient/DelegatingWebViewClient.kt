/*
 * Forwards web view lifecycle and navigation callbacks to two optional receivers: the interceptor,
 * read from the wrapped KwWebView on every call, and a WebViewCallback delegate set through
 * setDelegate. Page start and finish go to the superclass first, then the interceptor, then the
 * delegate. Error callbacks go only to the delegate. Request interception uses the interceptor
 * instead of the superclass when one is present, and override decisions ask the interceptor first
 * and then fall back to the delegate.
 */
package webclient

import android.graphics.Bitmap
import cn.zenrevik.base.web.DnsPrefetchManager
import com.zenrevik.h5.KwSslError
import com.zenrevik.h5.KwSslErrorHandler
import com.zenrevik.h5.KwWebResourceRequest
import com.zenrevik.h5.KwWebResourceResponse
import com.zenrevik.h5.KwWebView
import com.zenrevik.h5.KwWebViewClient
import logging.Logger
import webcallback.WebViewCallback

/**
 * KwWebViewClient 的委托实现：
 * - 按生命周期回调透传给自定义 [WebViewCallback]。
 * - [shouldInterceptRequest] 优先调用自定义拦截器 [webView.getWebViewInterceptor()]，
 *   仅拦截器为空时才调用父类默认实现。
 */
open class DelegatingWebViewClient(private val webView: KwWebView) : KwWebViewClient() {
    /**
     * This is null until setDelegate is called, and passing null detaches it; while it is null,
     * error callbacks are dropped and override checks return false.
     */
    private var delegate: WebViewCallback? = null

    companion object {
        private const val TAG = "[WebView]KwWebViewClientImp"
    }

    override fun onPageFinished(view: KwWebView?, url: String?) {
        super.onPageFinished(view, url)
        webView.webViewInterceptor?.onPageFinished(view, url)
        delegate?.onPageFinished(view, url)
        // After each finished page, the DNS prefetch summary is logged.
        Logger.debug(TAG, DnsPrefetchManager.instance.getPrefetchSummary())
    }

    override fun onPageStarted(view: KwWebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        webView.webViewInterceptor?.onPageStarted(view, url, favicon)
        delegate?.onPageStarted(view, url, favicon)
    }

    override fun onReceivedError(view: KwWebView?, errorCode: Int, description: String?, failingUrl: String?) {
        delegate?.onReceivedError(view, errorCode, description, failingUrl)
    }

    override fun onReceivedHttpError(view: KwWebView?, request: KwWebResourceRequest?, errorResponse: KwWebResourceResponse?) {
        delegate?.onReceivedHttpError(view, request, errorResponse)
    }

    override fun onReceivedSslError(view: KwWebView?, handler: KwSslErrorHandler?, error: KwSslError?) {
        // The delegate takes the error before the handler, which is the reverse of this method's
        // parameter order.
        delegate?.onReceivedSslError(view, error, handler)
    }

    /**
     * 拦截请求
     *  - 如果自定义拦截器存在，则交给其 shouldInterceptRequest 处理。
     *  - 否则调用父类默认实现。
     */
    override fun shouldInterceptRequest(
        view: KwWebView?,
        request: KwWebResourceRequest?
    ): KwWebResourceResponse? {
        val interceptor = webView.webViewInterceptor
        return if (interceptor == null) {
            // markRequested is called only on the superclass path and not before the request is
            // handed to an interceptor.
            request?.markRequested()
            super.shouldInterceptRequest(view, request)
        } else {
            interceptor.shouldInterceptRequest(view, request)
        }
    }

    override fun shouldInterceptUrl(view: KwWebView?, url: String?): KwWebResourceResponse? {
        val interceptor = webView.webViewInterceptor
        return if (interceptor == null) {
            super.shouldInterceptUrl(view, url)
        } else {
            interceptor.shouldInterceptUrl(view, url)
        }
    }

    override fun shouldOverrideRequest(view: KwWebView?, request: KwWebResourceRequest?): Boolean {
        val interceptor = webView.webViewInterceptor
        // A true from the interceptor returns at once without asking the delegate; a false or a
        // missing interceptor lets the delegate decide, and a missing delegate yields false.
        if (interceptor?.shouldOverrideRequest(view, request) == true) {
            return true
        }
        return delegate?.shouldOverrideRequest(view, request) == true
    }

    override fun shouldOverrideUrl(view: KwWebView?, url: String?): Boolean {
        val interceptor = webView.webViewInterceptor
        if (interceptor?.shouldOverrideUrl(view, url) == true) {
            return true
        }
        return delegate?.shouldOverrideUrl(view, url) == true
    }

    fun setDelegate(l: WebViewCallback?) {
        delegate = l
    }
}
