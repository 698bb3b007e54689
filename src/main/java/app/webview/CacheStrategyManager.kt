/*
 * A process-wide singleton that forwards obtain, recycle, prepare, reusability checks and destroy
 * to the current CacheStrategy, which starts as DefaultCacheStrategy. Callers reach it only
 * through getInstance. Swapping strategies destroys the old one first.
 */
package app.webview

import logging.Logger
import android.content.Context
import com.zenrevik.h5.KwWebView

class CacheStrategyManager private constructor() {

    companion object {
        fun getInstance() = Holder.instance
    }

    /**
     * The instance is created when Holder is first loaded, that is, on the first getInstance call.
     * JVM class initialisation makes this creation happen only once.
     */
    private object Holder {
        val instance = CacheStrategyManager()
    }

    private var strategy: CacheStrategy = DefaultCacheStrategy()

    fun isReusable(webView: KwWebView): Boolean {
        return strategy.isReusable(webView)
    }

    fun destroy() {
        strategy.destroy()
    }

    fun obtain(context: Context): KwWebView {
        Logger.i("[WebView]CacheStrategyManager","obtain webview ${strategy.javaClass.simpleName}")
        return strategy.obtain(context)
    }

    fun prepare(context: Context) {
        strategy.prepare(context)
    }

    fun recycle(webView: KwWebView) {
        Logger.i("[WebView]CacheStrategyManager","recycle webview ${strategy.javaClass.simpleName}")
        strategy.recycle(webView)
    }

    fun setStrategy(newStrategy: CacheStrategy) {

        // The outgoing strategy is destroyed before it is replaced, so anything it holds, such as
        // a pool's views, is released.
        strategy.destroy()

        strategy = newStrategy
    }
}
