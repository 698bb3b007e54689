/*
 * Builds and tears down KwWebView instances. create applies the settings, the download handling
 * and a DelegatingWebViewClient. recycle strips the state of the current page from a view.
 * destroyView releases the view for good. A strategy that drops its views calls recycle first and
 * then destroyView.
 */
package app.webview

import logging.Logger
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.zenrevik.h5.KwWebView
import webclient.DelegatingWebViewClient

object WebViewFactory {

    private fun configure(view: KwWebView) {
        // A color of 0 is fully transparent, so the view shows whatever is behind it until a page
        // paints.
        view.setBackgroundColor(0)
        view.settings.apply {
            useWideViewPort = true
            setSupportZoom(false)
            builtInZoomControls = false
            displayZoomControls = false
            // A fixed textZoom of 100 keeps page text from following the system font scale.
            textZoom = 100
            setAppCacheEnabled(false)
            javaScriptEnabled = true
            // A fixed suffix is appended to the default user agent. Only create calls configure,
            // so the suffix is added once per view.
            userAgentString += ("/ kuwopage")
        }
    }

    private fun bindListeners(view: KwWebView) {
        view.setOnDragListener(null)
        // Of the download callback's arguments, onDownloadStart uses only the url.
        view.setDownloadListener { url, userAgent, contentDisposition, mimeType, contentLength ->
            onDownloadStart(view, url, userAgent, contentDisposition, mimeType, contentLength)
        }
    }

    // Hands download links over to an external app.
    private fun onDownloadStart(
        webView: KwWebView,
        url: String,
        userAgent: String,
        contentDisposition: String,
        mimeType: String,
        contentLength: Long
    ) {
        Logger.i("[WebView]WebViewFactory", "onDownloadStart:$url")
        // Any failure is logged and swallowed, including when no app can handle the URL.
        try {
            val uri = Uri.parse(url)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            webView.context.startActivity(intent)
        } catch (th: Throwable) {
            Logger.d("[WebView]WebViewFactory", "onDownloadStart error: ${th.message}")
        }
    }

    fun create(context: Context): KwWebView {
        val webView = KwWebView(context)
        configure(webView)
        bindListeners(webView)
        webView.setKwWebViewClient(DelegatingWebViewClient(webView))
        return webView
    }

    fun destroyView(webView: KwWebView) {
        // Teardown errors are logged and not rethrown, so a failing view cannot break the caller's
        // cleanup.
        runCatching {
            webView.removeAllViews()
            webView.destroy()
        }.onFailure {
            Logger.d("[WebView]WebViewFactory", "destroyWebView error: ${it.message}")
        }
    }

    fun recycle(webView: KwWebView) {
        runCatching {
            Logger.d("[WebView]WebViewFactory", "recycler")
            // The JavaScript bridge is removed so that the next page loaded into this view does
            // not get it.
            webView.removeJavascriptInterface("KuwoInterface")
            webView.stopLoading()
            // Clearing the history resets what isReusable inspects on the next use.
            webView.clearHistory()
            // This drops the DelegatingWebViewClient that create set.
            webView.webViewClient = null
            webView.webChromeClient = null
            // Timers stay paused until obtain in DefaultCacheStrategy resumes them.
            webView.pauseTimers()

        }.onFailure {
            Logger.d("[WebView]WebViewFactory", "recycler error: ${it.message}")
        }
    }
}
