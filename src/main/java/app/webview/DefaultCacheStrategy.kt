/*
 * A strategy that keeps nothing between uses. Each obtain builds a fresh WebView through
 * WebViewFactory, and each recycle strips the view and then destroys it.
 */
package app.webview

import android.content.Context
import com.zenrevik.h5.KwWebView

class DefaultCacheStrategy : CacheStrategy {

    override fun prepare(context: Context) {
        prepareStrategy(this, context)
    }

    override fun recycle(webView: KwWebView) {
        WebViewFactory.apply {
            // recycle runs before destroyView, so the JavaScript bridge, clients and history are
            // cleared before the view is destroyed.
            recycle(webView)
            destroyView(webView)
        }
    }

    override fun obtain(context: Context): KwWebView {
        return WebViewFactory.create(context).apply {
            // Timers are resumed because WebViewFactory.recycle pauses them.
            resumeTimers()
        }
    }

    override fun isReusable(webView: KwWebView): Boolean {
        return webView.isWebViewBackAvailable()
    }

    override fun destroy() {}
}
