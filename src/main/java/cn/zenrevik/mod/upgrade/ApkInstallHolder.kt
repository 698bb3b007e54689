package cn.zenrevik.mod.upgrade

import model.ApkInfo

/**
 * 持有下载失败时要执行的任务。
 */

object ApkInstallHolder {

    private var pendingTask: ApkDownloadTask? = null

    fun setPendingTask(task: ApkDownloadTask?) {
        pendingTask = task
    }

    fun clearPendingTask() {
        pendingTask = null
    }

    fun runPendingTask() {
        pendingTask?.let {
            it.run()
            it.clearApkInfo()
        }
        pendingTask = null
    }

    fun hasPendingTask(): Boolean = pendingTask != null

    abstract class ApkDownloadTask(private var apkInfo: ApkInfo?) : Runnable {

        abstract fun onReady(apkInfo: ApkInfo)

        override fun run() {
            apkInfo?.let {
                it.url?.let { url ->
                    if (url.isEmpty()) {
                        return
                    }
                    // 把 https 地址换成 http 后再交给 onReady
                    if (url.startsWith("https")) {
                        val httpUrl = url.replace("https", "http")
                        it.url = httpUrl
                        onReady(it)
                    }
                }
            }
        }

        fun clearApkInfo() {
            apkInfo = null
        }
    }
}
