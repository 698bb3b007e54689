/*
 * Extends the SDK WebView in three ways. Every loadUrl first goes through an optional
 * WebRequestInterceptor from the customizer. It holds a KwWebViewClient and installs that client's
 * inner WebViewClient. It wraps evaluateJavascript so the callback sees only non-null results.
 * canGoBack is answered from CacheStrategyManager reusability, while isWebViewBackAvailable still
 * reports the real history state.
 */
package com.zenrevik.h5

import android.content.Context
import android.util.AttributeSet
import webcallback.WebViewCallback
import com.tencent.smtt.sdk.WebView
import apk.customizer.CustomizerLocator
import interceptor.WebRequestInterceptor
import logging.Logger
import webclient.DelegatingWebViewClient
import app.webview.CacheStrategyManager

open class KwWebView : WebView {
    /**
     * Fetched once per view during construction. When it is null, URLs load unchanged.
     */
    val webViewInterceptor: WebRequestInterceptor? =
        CustomizerLocator.customizer.getInterceptor()

    private var webClient: KwWebViewClient? = null

    constructor(context: Context) : super(context) {
        Logger.log("KwWebView", "[init] webViewInterceptor: $webViewInterceptor")
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        Logger.log("KwWebView", "[init] webViewInterceptor: $webViewInterceptor")
    }

    override fun loadUrl(url: String) {
        // A null result from the interceptor cancels this load entirely; otherwise the possibly
        // rewritten URL is loaded.
        val url = intercepotUrl(url) ?: return
        super.loadUrl(url)
    }

    override fun loadUrl(url: String, additionalHttpHeaders: MutableMap<String, String>) {
        val url = intercepotUrl(url) ?: return
        super.loadUrl(url, additionalHttpHeaders)
    }

    fun setKwWebViewClient(webClient: KwWebViewClient?) {
        this.webClient = webClient
        // The SDK only ever sees the inner WebViewClient, and passing null clears it.
        super.setWebViewClient(webClient?.webViewClient)
    }

    fun setNotifyInterceptor(callback: WebViewCallback?) {
        (this.webClient as? DelegatingWebViewClient)?.let {
            it.setDelegate(callback)
        }
    }

    fun evaluateScript(script: String, callBack: ScriptCallback) {
        super.evaluateJavascript(script) {
            invokeCallback(callBack, it)
        }
    }

    private fun invokeCallback(callBack: ScriptCallback, result: String?) {
        // A null result is dropped, and callBack.onResult is then not invoked at all.
        result?.let {
            callBack.onResult(it)
        }
    }

    /**
     * 没有拦截器时原样返回url，否则返回拦截器的结果（可能为null）
     */
    private fun intercepotUrl(url: String): String? {
        val interceptor = webViewInterceptor ?: return url
        return interceptor.intercept(this, url)
    }

    /**
     * special method for original webview.
     */
    fun isWebViewBackAvailable(): Boolean {
        return super.canGoBack()
    }

    override fun canGoBack(): Boolean {
        // Callers that use canGoBack get reusability rather than history; use
        // isWebViewBackAvailable for history.
        return CacheStrategyManager.getInstance().isReusable(this);
    }
}
