/*
 * Uploads one log file through an upload service found in ServiceLocator, tracking progress with
 * flags. tryUpload checks canUpload, sets uploading, then passes doUpload to BaseMusicViewHolder's
 * execute. doUpload signs the file path with the app key and sends a request whose callback clears
 * uploading and, on success only, sets uploaded. Subclasses supply canUpload and getFilePath.
 * pending is only stored and read back.
 */
package app.upload

import android.util.Log
import fileupload.UploadApi
import fileupload.UploadCallback
import fileupload.UploadRequest
import fileupload.UploadService
import music.BaseMusicViewHolder
import service.ServiceLocator
import uploadutil.UploadUtils

open class BaseXLogUpload: PlaybackController {
    private val logTag = "BaseXLogUpload"
    private var uploading: Boolean = false
    private var pending: Boolean = false
    private var uploaded: Boolean = false;

    override fun setPending(pending: Boolean) {
        this.pending = pending
    }

    override fun isUploading() = uploading

    override fun tryUpload() {
        if (canUpload()) {
            // Set before handing off, so isUploading is true while the upload runs; only the
            // callbacks or a missing uploader clear it.
            uploading = true
            BaseMusicViewHolder.getInstance().execute { doUpload() }
        }
    }

    /**
     * 是否满足上传条件
     */
    open fun canUpload(): Boolean {
        // The base versions throw, so tryUpload works only in a subclass that overrides this and
        // getFilePath.
        throw NullPointerException()
    }

    open fun getFilePath(): String {
        throw NullPointerException()
    }

    fun isUploaded() = uploaded

    fun getLogTag() = logTag

    fun isPending() = pending

    /**
     * 真正执行上传动作
     */
    open fun doUpload() {
        val uploader: UploadApi? = ServiceLocator.get(UploadService::class.java)
        if (uploader != null) {
            val filePath = getFilePath()
            val appKey: String = UploadUtils.getAppKey()
            // The signature is derived from both the app key and this exact path.
            val signature: String = UploadUtils.sign(appKey, filePath)
            uploader.setAppKey(appKey)
            uploader.setSignature(signature)
            val request = UploadRequest()
            request.filePath = filePath
            request.isDebug = BaseMusicViewHolder.getInstance().isDebug()
            request.callback = object : UploadCallback {
                override fun onProgress(bytesWritten: Long, totalSize: Long) {
                }

                override fun onSuccess(filePath: String, resultCode: Int, result: String) {
                    // uploading is cleared on both success and failure, so a later tryUpload can
                    // start again.
                    setUploading(false)
                    setUploaded(true)
                    Log.e(getLogTag(), "onSuccess filePath:$filePath,resultCode:$resultCode,result:$result")
                }

                override fun onFailed(filePath: String) {
                    Log.e(getLogTag(), "onFailed filePath:$filePath")
                    setUploading(false)
                }
            }
            uploader.upload(request)
        } else {
            // No upload service was found, so the flag set in tryUpload is reset here.
            uploading = false
        }
    }

    fun setUploading(uploading: Boolean) {
        this.uploading = uploading
    }

    fun setUploaded(uploaded: Boolean) {
        this.uploaded = uploaded
    }
}
