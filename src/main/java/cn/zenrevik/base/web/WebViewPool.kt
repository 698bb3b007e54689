/*
 * Keeps at most one spare WebView so a page can open without building a new one. A spare comes
 * either from schedulePrepare, on the next idle pass of the current Looper, or from recycleWebView
 * when a page hands its view back. obtainWebView takes the spare if there is one and otherwise
 * builds a fresh view. Every view created here is wrapped in a MutableContextWrapper, so the pool
 * can point it at the Application while it sits idle and at the caller's context when it is handed
 * out.
 */
package cn.zenrevik.base.web

import logging.Logger
import android.content.Context
import android.content.MutableContextWrapper
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import app.webview.WebViewFactory
import cn.zenrevik.application.App
import com.zenrevik.h5.KwWebView
import webclient.DelegatingWebViewClient

internal class WebViewPool private constructor() {

  /**
   * Capacity 1 matches recycleWebView, which destroys the view already held before adding another
   * one.
   */
  private val webViews = ArrayList<KwWebView>(1)
  private val dnsPrefetchManager = DnsPrefetchManager.getInstance()
  private val prefetchDomains = listOf("h5app.service.example", "vip1.service.example")

  private fun createWebView(context: Context): KwWebView {
    val webView = WebViewFactory.create(context)
    // 预加载空白页
    webView.loadUrl("about:blank")
    return webView
  }

  /**
   * Failures are logged and swallowed, so recycling still goes on to the context reset and to
   * pooling.
   */
  private fun cleanupWebView(webView: KwWebView) {
    try {
      // 清除定制化webview，以备“复用”
      WebViewFactory.recycle(webView)
      webView.loadUrl("about:blank")
      (webView.parent as? ViewGroup)?.removeView(webView)
    } catch (e: Throwable) {
      Logger.e("[WebView]WebViewPool", "cleanupWebView error: ${e.message}")
    }
  }

  /**
   * 重置WebView的context为Application context
   * 避免Activity GC后WebView仍持有Activity引用导致内存泄漏
   */
  private fun resetContextToApplication(webView: KwWebView) {
    try {
      // If no application context is available, the view keeps its current context.
      val appContext = App.getInstance().applicationContext ?: return
      val ctx = webView.context
      if (ctx is MutableContextWrapper) {
        ctx.baseContext = appContext
      }
      Logger.i("[WebView]WebViewPool", "WebView context已重置为Application context")
    } catch (e: Exception) {
      Logger.e("[WebView]WebViewPool", "resetContextToApplication error: ${e.message}")
    }
  }

  private fun prefetchCommonDomains() {
    Logger.i("[WebView]WebViewPool", "start prefetch common domains")
    dnsPrefetchManager.prefetch(prefetchDomains)
  }

  fun obtainWebView(context: Context): KwWebView {
    return if (webViews.isEmpty()) {
      Logger.i("[WebView]WebViewPool", "obtain webview without cache")
      // Wrapping is needed because obtainContext casts a pooled view's context to
      // MutableContextWrapper, and this view may later be recycled into the pool.
      createWebView(MutableContextWrapper(context))
    } else {
      Logger.i("[WebView]WebViewPool", "obtain webview with cache")
      // Takes the head of the list, which is the only entry at capacity 1.
      webViews.removeAt(0).apply {
        transitionToVisible(this)
        obtainContext(this, context)
      }
    }
  }

  /**
   * The view is handed out GONE, so it stays hidden until the caller changes its visibility.
   */
  private fun transitionToVisible(webView: KwWebView) {
    // 设置可见性
    webView.visibility = View.GONE
    // 清除浏览历史
    webView.clearHistory()
    // 没有WebViewClient时设置默认的
    if (webView.webViewClient == null) {
      webView.setKwWebViewClient(DelegatingWebViewClient(webView))
    }
  }

  private fun obtainContext(webView: KwWebView, context: Context) {
    // 更新ctx
    (webView.context as MutableContextWrapper).baseContext = context
    webView.resumeTimers()
  }

  fun recycleWebView(webView: KwWebView) {
    // A view that is already in the pool is ignored, so recycling it twice adds no duplicate.
    if (!webViews.contains(webView)) {
      cleanupWebView(webView)
      // Example: if the pool holds A and B is recycled, A is destroyed and the pool becomes [B].
      if (webViews.size >= 1) {
        WebViewFactory.destroyView(webViews.removeAt(0))
        Logger.i("[WebView]WebViewPool", "缓存已满，销毁多余的WebView")
      }
      // 避免泄漏Activity context
      resetContextToApplication(webView)
      webViews.add(webView)
      Logger.i("[WebView]WebViewPool", "回收WebView到池中, 当前有${webViews.size}个")
    }
  }

  fun schedulePrepare(context: Context) {
    if (webViews.isEmpty()) {
      Logger.i("[WebView]WebViewPool", "start prepare webview")
      // Returning false makes the idle handler run once and then be removed; Looper.myQueue needs
      // the calling thread to have a Looper.
      Looper.myQueue().addIdleHandler {
        internalPrepare(context)
        false
      }
    }
  }

  private fun internalPrepare(context: Context) {
    prefetchCommonDomains()
    Logger.i("[WebView]WebViewPool", "prepare webview in idle handler")
    // Uses the application context so that the prepared view holds no Activity.
    webViews.add(createWebView(MutableContextWrapper(context.applicationContext)))
  }

  fun destroyAll() {
    // Each destroy is guarded so that one failure does not stop the others before the list is
    // cleared.
    webViews.forEach {
      try {
        WebViewFactory.destroyView(it)
      } catch (e: Throwable) {
        Logger.e("[WebView]WebViewPool", "destroy webView error: ${e.message}")
      }
    }
    webViews.clear()
  }

  companion object {

    fun getInstance(): WebViewPool {
      return SingletonHolder.instance
    }
  }

  /**
   * Kotlin initializes this object on first access, so the pool is created on the first
   * getInstance call.
   */
  private object SingletonHolder {

    val instance = WebViewPool()
  }
}
