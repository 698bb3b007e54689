/*
 * Sets up the Tencent X5 (TBS) web engine once per process and reports whether it will be used.
 * initX5Environment returns early if setup already finished, and falls back to the system WebView
 * right away for blacklisted channels. Otherwise it configures QbSdk on an IO coroutine and starts
 * the SDK initialisation. Every outcome that reports a result goes through onInitFinish, which
 * forces either the X5 core or the system WebView, marks setup finished and then invokes the
 * caller's callback. isTencentWebView tells by class names whether a WebView is backed by the X5
 * core.
 */
package cn.zenrevik.base.utils

import android.content.Context
import android.text.TextUtils
import cn.zenrevik.base.util.DeviceUtils2
import com.zenrevik.h5.WebViewLogClient
import com.tencent.smtt.sdk.QbSdk
import com.tencent.smtt.sdk.TbsListener
import com.tencent.smtt.sdk.WebView
import config.TbsConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging.Logger

object X5WebManager {
    private var tbsCoreForced = false
    private var sysWebViewForced = false
    /**
     * Set once any outcome is reached; later initX5Environment calls see it and return at once.
     */
    private var initFinished: Boolean = false
    /**
     * Read only inside initX5Environment, so updateTbsConfig has to run before that call to affect
     * the blacklist and auto-create choice.
     */
    private var tbsConfig = TbsConfig()

    /**
     * Loader options go to QbSdk before initX5Environment; a failure here is logged and setup
     * carries on.
     */
    private fun initTbsSettings() {
        try {
            val settings: MutableMap<String, Any> = HashMap()
            settings["use_speedy_classloader"] = true
            settings["use_private_classloader"] = true
            settings["use_dexloader_service"] = true
            QbSdk.initTbsSettings(settings)
        } catch (e: Throwable) {
            Logger.error("X5WebManager", "initTbsSetting error " + e.message)
        }
    }

    /**
     * Success unforces the system WebView and failure forces it, so the SDK's later WebView choice
     * follows this result before the callback sees it.
     */
    private fun onInitFinish(successed: Boolean, callback: (Boolean) -> Unit) {
        if (successed) {
            tbsCoreForced = true
            QbSdk.unForceSysWebView()
        } else {
            sysWebViewForced = true
            QbSdk.forceSysWebView()
        }
        initFinished = true
        Logger.info("X5WebManager", "onInitFinish success:${successed}")
        callback.invoke(successed)
    }

    fun initX5Environment(context: Context, callback: (Boolean) -> Unit) {
        // Returns without invoking the callback, so a second caller only learns the outcome from
        // state set by the first.
        if (initFinished || QbSdk.isTbsCoreInited()) {
            initFinished = true;
            return
        }

        val channel = DeviceUtils2.getChannel()
        // A blacklisted non-empty channel ends setup synchronously on the caller's thread,
        // reporting false and forcing the system WebView.
        if (!TextUtils.isEmpty(channel) && tbsConfig.channelBlacklist.contains(channel)) {
            Logger.info(
                "X5WebManager",
                "不初始化x5 channel ： " + channel
            )
            onInitFinish(false, callback)
            return
        }

        // A fresh scope not tied to any lifecycle; exceptions thrown while configuring are caught
        // below, not by a handler.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                initTbsSettings()

                //腾讯webview是否自动创建
                if (!tbsConfig.isAutoCreateEnabled
                ) {
                    QbSdk.disableAutoCreateX5Webview();
                }
                QbSdk.setTbsLogClient(WebViewLogClient(context))

                // Allows the TBS core to be downloaded over mobile data as well as Wi-Fi.
                QbSdk.setDownloadWithoutWifi(true);
                QbSdk.initX5Environment(
                    context,
                    object : QbSdk.PreInitCallback {
                        override fun onCoreInitFinished() {
                            Logger.info("X5WebManager", "App initX5 onViewInitFinished onCoreInitFinished")
                        }

                        override fun onViewInitFinished(success: Boolean) {
                            // Only this callback reports the SDK's result; onCoreInitFinished just
                            // logs.
                            onInitFinish(success, callback)
                            Logger.info("X5WebManager", "initX5Environment onViewInitFinished success:${success}")
                        }
                    })
                // The listener is registered after initialisation starts and only logs install and
                // download progress.
                QbSdk.setTbsListener(object : TbsListener {
                    /**
                     * @param stateCode 安装完成
                     */
                    override fun onInstallFinish(stateCode: Int) {
                        Logger.debug("X5WebManager", "内核安装完成回调: ${stateCode}")
                    }

                    /**
                     * @param stateCode 下载内核完成回调
                     */
                    override fun onDownloadFinish(stateCode: Int) {
                        Logger.debug("X5WebManager", "tbs内核下载完成回调: ${stateCode}")
                    }

                    /**
                     * @param count 下载进度监听
                     */
                    override fun onDownloadProgress(count: Int) {
                        Logger.debug("X5WebManager", "下载进度监听: ${count}")
                    }
                })
            } catch (e: Throwable) {
                // A configuration failure is reported exactly like a blacklisted channel: system
                // WebView forced and false passed to the callback.
                onInitFinish(false, callback)
                Logger.info("X5WebManager", "initX5Environment error " + e.message)
            }
        }
    }

    /**
     * True only when the WebView has exactly one child whose class is named InnerWebView inside a
     * class named TencentWebViewProxy; a null view, zero or two children, or any other class gives
     * false.
     */
    fun isTencentWebView(webView: WebView?): Boolean {
        return webView?.run {
            var webChild = if (childCount == 1) {
                getChildAt(0)
            } else {
                null
            }
            webChild?.run {
                val clazz = javaClass
                if (clazz.simpleName == "InnerWebView") {
                    clazz.enclosingClass?.run {
                        this.simpleName == "TencentWebViewProxy"
                    } == true
                } else {
                    false
                }
            } ?: false
        } ?: false
    }

    fun updateTbsConfig(tbsConfig: TbsConfig) {
        this.tbsConfig = tbsConfig
    }
}
