/*
 * Holds at most one pending ApkDownloadTask in a shared singleton. UserCheckImplV2 runs this task
 * after a failed download and clears it after a successful one.
 */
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

    /**
     * Runs the task once, drops its ApkInfo and then empties the slot, so a second call does
     * nothing until setPendingTask stores a new task.
     */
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

        /**
         * Calls onReady only when apkInfo and its url are non-null and the url is non-empty and
         * starts with "https"; in every other case it returns without effect.
         */
        override fun run() {
            apkInfo?.let {
                it.url?.let { url ->
                    if (url.isEmpty()) {
                        return
                    }
                    // https 地址原样交给 onReady，再下载一次
                    if (url.startsWith("https")) {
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
