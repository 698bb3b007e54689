package com.zenrevik.h5

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/**
 * Base of the web pages: sets up the window after the activity is created, and answers the JS
 * bridge's window calls through the page's own loading and opening.
 */
abstract class BaseWebActivity : AppCompatActivity(), WebViewHost {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        onSetupWindow(savedInstanceState)
    }

    protected open fun onSetupWindow(savedInstanceState: Bundle?) {}

    abstract fun showLoad(src: String)

    abstract fun cancelLoad(src: String)

    abstract fun openUrl(url: String?, title: String?, showQuestion: Boolean)

    fun getWebView2(): KwWebView? = getWebView()

    override fun onLoadUrl(url: String?) {
        openUrl(url, null, false)
    }

    override fun onClose() {
        finish()
    }

    /**
     * Opens the page in this window; a page that wants a new window overrides this.
     */
    override fun notifyPay(url: String?, title: String?, showQuestion: Boolean) {
        openUrl(url, title, showQuestion)
    }
}
