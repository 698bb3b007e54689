/*
 * Starts the X5 web engine when QbSdk reports that its core is not yet initialised. initX5
 * configures class loading, logging and a progress listener on QbSdk, then runs initX5Environment
 * on a pool thread. The init callback later records in x5Ready whether the X5 view engine is in
 * use, while the listener only logs download and install progress.
 */
package webclient

import android.content.Context
import cn.zenrevik.base.thread.KwThreadPool
import com.zenrevik.h5.WebViewLogClient
import com.tencent.smtt.sdk.QbSdk
import com.tencent.smtt.sdk.TbsListener
import logging.Logger
import java.util.HashMap

/**
 * X5 工具集合：负责初始化 X5 内核以及维护就绪状态。
 * - 提供 X5 环境初始化与监听器注册。
 * - 暴露 [x5Ready] 供外部判断 X5 是否可用，并允许内部回调更新。
 */
object X5Utils {
    /**
     * This stays false until onViewInitFinished fires, so any read made before that callback sees
     * false.
     */
    var x5Ready: Boolean = false

    class X5DownloadListener : TbsListener {
        override fun onDownloadFinish(i: Int) {
            Logger.debug("x5Utils", "tbs内核下载完成回调: $i")
        }

        override fun onInstallFinish(i: Int) {
            Logger.debug("x5Utils", "内核安装完成回调: $i")
        }

        override fun onDownloadProgress(i: Int) {
            Logger.debug("x5Utils", "下载进度监听: $i")
        }
    }
    class X5InitCallback : QbSdk.PreInitCallback {
        override fun onViewInitFinished(isX5: Boolean) {
            X5Utils.x5Ready = isX5
            Logger.info("x5Utils", "App initX5 onViewInitFinished isX5:$isX5")
        }

        override fun onCoreInitFinished() {
            Logger.info("x5Utils", "App initX5 onViewInitFinished onCoreInitFinished")
        }
    }

    private fun initX5Environment(context: Context) {
        try {
            QbSdk.initX5Environment(context, X5InitCallback())
        } catch (e: java.lang.Exception) {
            Logger.info("x5Utils", "App initX5 exception:" + e.message)
        }
    }

    fun initX5(context: Context) {
        // If the core is already initialised, nothing is configured and no new init job is
        // started.
        if (!QbSdk.isTbsCoreInited()) {
            val map: MutableMap<String, Any> = HashMap()
            map["use_speedy_classloader"] = true
            map["use_private_classloader"] = true
            map["use_dexloader_service"] = true
            // Settings, the log client and the listener are all installed before the init job is
            // queued on the pool.
            QbSdk.disableAutoCreateX5Webview()
            QbSdk.initTbsSettings(map)
            QbSdk.setTbsLogClient(WebViewLogClient(context))
            val x5DownloadListener = X5DownloadListener()
            QbSdk.setTbsListener(x5DownloadListener)
            KwThreadPool.submit(KwThreadPool.JobType.NORMAL) {
                initX5Environment(
                    context
                )
            }
        }
    }
}
