/*
 * Declares the playback and download hooks a customizer may override. Every member has a body, so
 * an implementation overrides only what it changes. Nullable getters default to null. The flags
 * default to fixed values: enabled, prefetch, debug and supported are false, while available and
 * allowed are true.
 */
package apk.customizer

import download.DownloadResultHandler
import download.DownloadTask
import report.Reporter
import transformer.UrlTransformer
import interceptor.WebRequestInterceptor
import java.io.File

interface PlaybackController {
    fun getVersion(): Int = 0
    fun isEnabled(): Boolean = false
    fun isPrefetchEnabled(): Boolean = false
    fun isAvailable(): Boolean = true
    fun getSources(): List<Any>? = null
    fun isDebug(): Boolean = false
    fun getDefaultOverride(): Boolean? = null
    fun getFilters(): List<Any>? = null
    fun getAdsEnabled(): Boolean? = null
    fun getInterceptor(): WebRequestInterceptor? = null
    fun getReporter(): Reporter? = null
    fun getUrlTransformer(): UrlTransformer? = null
    /**
     * By default reports the file to DownloadResultHandler under the task's id and download type,
     * along with the given quality. When file is null, nothing is reported.
     */
    fun notifyDownloadResult(tempTask: DownloadTask, file: File?, quality: Int, extra: Int) {
        if (file != null) {
            DownloadResultHandler.onFileDownloaded(tempTask.taskId, file, tempTask.downType, quality)
        }
    }
    /** Told of every chunk a download receives: current of total bytes are in file. */
    fun onDownloadProgress(task: DownloadTask, file: File?, current: Int, total: Int) {}
    fun isAllowed(): Boolean = true
    fun isSupported(): Boolean = false
}
