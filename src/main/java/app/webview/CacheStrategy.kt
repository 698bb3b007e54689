package app.webview

import android.content.Context
import com.zenrevik.h5.KwWebView

/**
 * How web views are made ready, handed out, taken back and reused.
 */
interface CacheStrategy {
    fun isReusable(webView: KwWebView): Boolean

    fun prepare(context: Context)

    fun recycle(webView: KwWebView)

    fun obtain(context: Context): KwWebView

    fun destroy()
}
