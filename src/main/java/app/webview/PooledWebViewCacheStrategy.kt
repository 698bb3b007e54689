/*
 * A pooling strategy backed by the shared WebViewPool, which handles obtain, recycle, prepare and
 * destroy. isReusable looks at the back/forward history first. A view is not reusable if every
 * history entry has the same URL once the query is dropped, or if the current index is 1 and the
 * first entry has no host. In every other case, isWebViewBackAvailable decides.
 */
package app.webview

import logging.Logger
import android.content.Context
import android.net.Uri
import cn.zenrevik.base.web.WebViewPool
import com.zenrevik.h5.KwWebView
import com.tencent.smtt.sdk.WebBackForwardList

class PooledWebViewCacheStrategy : CacheStrategy {

    companion object {}

    private val cache = WebViewPool.getInstance()

    // True when the history has more than one entry and all of them share the URL before the query.
    private fun isSameUrlHistory(list: WebBackForwardList): Boolean {

        // A history with zero or one entry returns false.
        if (list.size <= 1) return false

        val firstUrl = list.getItemAtIndex(0)?.url?.split("?")?.getOrNull(0)

        for(index in 1..<list.size) {
            val url = list.getItemAtIndex(index)?.url?.split("?")?.getOrNull(0)
            if(firstUrl != url) return  false
        }

        return true
    }

    private fun hasBlankHost(list: WebBackForwardList): Boolean {
        // Only entry 0 is checked. A URL such as "about:blank" parses with a null host and returns
        // true.
        val uri = Uri.parse(list.getItemAtIndex(0).url)
        val host = uri.host
        return null == host || host.isBlank()
    }

    override fun isReusable(webView: KwWebView): Boolean {
        // The !! throws if copyBackForwardList returns null.
        val list = webView.copyBackForwardList()!!

        if (isSameUrlHistory(list)) {
            Logger.i("[WebView]PooledWebViewCacheStrategy","areAllUrlsSame")
            return false
        }

        // Index 1 means the view is on the second entry, so going back reaches the hostless first
        // entry.
        if(list.currentIndex == 1 && hasBlankHost(list))
            return false

        return webView.isWebViewBackAvailable()
    }

    override fun prepare(context: Context) {
        cache.schedulePrepare(context)
    }

    override fun recycle(webView: KwWebView) {
        cache.recycleWebView(webView)
    }

    override fun obtain(context: Context): KwWebView {
        return cache.obtainWebView(context)
    }

    override fun destroy() {
        cache.destroyAll()
    }

}
