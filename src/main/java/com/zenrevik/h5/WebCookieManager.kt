/*
 * Forwards cookie operations to the SDK's shared CookieManager instance. Each method is a one-line
 * pass-through, so its arguments, including null url or value, reach the SDK exactly as given.
 */
package com.zenrevik.h5

import com.tencent.smtt.sdk.CookieManager

/**
 * Cookie管理
 */
object WebCookieManager {
    /**
     * 刷新Cookie
     */
    fun flushCookies() {
        CookieManager.getInstance().flush()
    }

    /**
     * 设置是否接收Cookie
     */
    fun setCookieEnabled(enable: Boolean) {
        CookieManager.getInstance().setAcceptCookie(enable)
    }

    /**
     * 设置是否接收第三方Cookie
     */
    fun setThirdPartyCookiesEnabled(webView: KwWebView, enable: Boolean) {
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, enable)
    }

    /**
     * 设置要往页面注入的Cookie
     */
    fun putCookie(url: String?, value: String?) {
        val instance = CookieManager.getInstance()
        instance.setCookie(url, value)

    }
}
