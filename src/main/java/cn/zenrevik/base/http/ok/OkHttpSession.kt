/*
 * Sends HTTP GET and POST requests through one OkHttp client shared by all sessions. Each call
 * either blocks and returns an HttpResult, or is enqueued with a ResponseCallback that reports to
 * a listener through the session's handler. Every setter and request method goes through
 * configureRequest, which copies the last stored request and its RequestTag, applies a tag block
 * and a request block, and stores the result. Headers, timeouts, proxy and flags set earlier
 * therefore carry into later requests on the same session. The tag also carries per-request
 * options and start and begin times, which buildSyncResult reads back into the result. cancel
 * finds dispatcher calls by the id of the stored request's tag.
 */
package cn.zenrevik.base.http.ok

import android.os.Handler
import android.os.SystemClock
import cn.zenrevik.application.App
import cn.zenrevik.base.http.HttpResult
import cn.zenrevik.base.thread.KwThreadPool
import cn.zenrevik.base.util.FileUtils
import cn.zenrevik.base.util.NetworkUtils
import http.DEFAULT_MEDIA_TYPE
import net.jalvovia.EventListenerFactory
import net.jalvovia.HttpInterceptorManager
import net.jalvovia.HttpSession
import net.jalvovia.Ipv4FirstDns
import net.jalvovia.ProgressResponseBody
import net.jalvovia.TimeoutInterceptor
import http.requestTag
import http.setRequestTag
import logging.DebugLog
import logging.Logger
import network.DownloadListener2
import network.SslConfig
import okhttp3.Call
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import prefs.PreferenceStore
import java.net.Proxy
import java.net.SocketException
import java.net.SocketTimeoutException
import java.util.concurrent.TimeUnit

/**
 * OkHttp based [HttpSession].
 *
 * The setters build a new [Request] on top of the last one, store it and return it.
 */
class OkHttpSession : HttpSession {

    /** The last built request; the setters build on top of it. */
    private var request: Request? = null

    // Handler passed to the response callbacks.
    private var handler: Handler? = App.getMainHandler()

    /**
     * Set only by enqueueRequest, so it holds the callback of the most recent async request and
     * stays null until one is enqueued.
     */
    private var callback: ResponseCallback? = null

    /**
     * The header goes into the RequestTag builder, not into the Request headers; resolveMediaType
     * later reads Content-Type back from these tag headers.
     */
    override fun setHeader(k: String, v: String): Request =
        configureRequest { tag { addHeader(k, v) } }

    override fun setHeader(kv: MutableMap<String, String>): Request =
        configureRequest { tag { addHeaders(kv) } }

    /**
     * Like the other setters, this changes only the tag; the URL and body stay those of the last
     * built request.
     */
    override fun setTryKwTcp(flag: Boolean): Request =
        configureRequest { tag { tryKwTcp(flag) } }

    override fun setTryDns(flag: Boolean): Request =
        configureRequest { tag { tryDns(flag) } }

    /**
     * Reports false when no async request has been enqueued yet.
     */
    override fun isCanceled(): Boolean = callback?.isCanceled() ?: false

    /**
     * Only ResponseCallbacks created after this call get the new handler, because each one
     * receives the handler when it is constructed.
     */
    override fun setHandler(notifyHandler: Handler?) {
        handler = notifyHandler
    }

    override fun setSessionProxy(proxy: Proxy?): Request =
        configureRequest { tag { proxy(proxy) } }

    override fun setWriteTimeout(timeoutMs: Int): Request =
        configureRequest { tag { writeTimeout(timeoutMs) } }

    override fun setReadTimeout(timeoutMs: Int): Request =
        configureRequest { tag { readTimeout(timeoutMs) } }

    override fun setConnectTimeout(timeoutMs: Int): Request =
        configureRequest { tag { connectTimeout(timeoutMs) } }

    /**
     * Matches against the last built request, so a setter called after a request was sent replaces
     * the request whose tag id is used. Both the queued and the running lists are scanned, and the
     * callback is flagged as cancelled even if no call matched.
     */
    override fun cancel() {
        // With no request built yet there is nothing to match, and the callback flag is left
        // unchanged.
        val target = request ?: return
        val tag = requestTag(target)
        Logger.log("OkHttpSession", "cancel request tag: $tag")
        cancelMatchingCalls(client.dispatcher.queuedCalls(), tag)
        cancelMatchingCalls(client.dispatcher.runningCalls(), tag)
        callback?.setCanceled(true)
    }

    override fun get(url: String?): HttpResult {
        validateUrl(url)?.let { return it }
        // validateUrl has already returned for a null or unparsable url, so this assertion only
        // runs on a url that parsed.
        val target = url?.toHttpUrlOrNull()!!
        val newRequest = configureRequest {
            tag {
                url(target)
                val now = SystemClock.elapsedRealtime()
                // Start and begin time share one instant; buildSyncResult derives totalTime and
                // waitTime from them through normalizeLong.
                startTime(now)
                beginTime(now)
            }
            request {
                url(target)
                get()
            }
        }
        return executeSync(newRequest)
    }

    override fun post(url: String?, data: ByteArray?): HttpResult =
        postSyncTyped(url, data, null)

    override fun asyncPost(url: String?, data: ByteArray?, notifier: DownloadListener2?) {
        postAsyncTyped(url, data, null, notifier)
    }

    override fun asyncGetFile(
        url: String?,
        localPath: String?,
        startPos: Int,
        endPos: Int,
        commandWord: CommandWord,
        listener: DownloadListener2?
    ) {
        // Created before validation so that early failures reach the listener through the same
        // handler as later ones.
        val resp = ResponseCallback(this, handler, listener)
        validateUrl(url)?.let {
            resp.sendNotify(NotifyType.NOTIFY_FAILED, it)
            return
        }
        val target = url?.toHttpUrlOrNull()!!
        var actualStart = startPos
        val result = HttpResult()
        result.url = url
        // A missing save path is reported with code 1003, before any file access.
        if (localPath.isNullOrEmpty()) {
            result.code = 1003
            result.message = "savePath NULL"
            resp.sendNotify(NotifyType.NOTIFY_FAILED, result)
            return
        }
        try {
            // The local file length decides the resume offset. With startPos 5000, a 3000-byte
            // file restarts from 0, while an 8000-byte or 5000-byte file keeps 5000.
            val file = FileUtils.getFile(localPath)
            if (file.length() > actualStart) {
                actualStart = startPos
            } else if (file.length() < actualStart) {
                actualStart = 0
            }
        } catch (e: Exception) {
            // Any failure to get the file ends the download with code -6 and the exception text.
            result.code = -6
            result.message = "createNewFile $localPath Exception: $e ${e.message}"
            resp.sendNotify(NotifyType.NOTIFY_FAILED, result)
            return
        }
        val newRequest = configureRequest {
            tag {
                url(target)
                savePath(localPath)
                startPos(actualStart)
                endPos(endPos)
                commandWord(commandWord)
                val now = SystemClock.elapsedRealtime()
                startTime(now)
                beginTime(now)

                // Request only the missing part of the file.
                if (actualStart > 0) {
                    // With actualStart 1000 and endPos 4999 this yields "bytes=1000-4999"; with
                    // endPos 0 it yields the open-ended "bytes=1000-".
                    val rangeBuilder = StringBuilder()
                    rangeBuilder.append("bytes=").append(actualStart).append('-')
                    if (endPos > actualStart) {
                        rangeBuilder.append(endPos)
                    }
                    addHeader("Range", rangeBuilder.toString())
                } else if (endPos > 0) {
                    // Starting from 0 with endPos 500 asks for "bytes=0-500"; with both values 0,
                    // no Range header is sent and the whole file is requested.
                    addHeader("Range", "bytes=0-$endPos")
                }

                // Asks for unencoded bytes, so received lengths match the byte offsets used in
                // Range and the size of the local file.
                addHeader("Accept-Encoding", "identity")
            }
            // The request block sets only url and method; the headers above live in the tag.
            request {
                url(target)
                get()
            }
        }
        enqueueRequest(newRequest, resp)
    }

    override fun asyncGet(url: String?, notifier: DownloadListener2?) {
        val resp = ResponseCallback(this, handler, notifier)
        validateUrl(url)?.let {
            resp.sendNotify(NotifyType.NOTIFY_FAILED, it)
            return
        }
        val target = url?.toHttpUrlOrNull()!!
        val newRequest = configureRequest {
            tag {
                url(target)
                val now = SystemClock.elapsedRealtime()
                startTime(now)
                beginTime(now)
            }
            request {
                url(target)
                get()
            }
        }
        enqueueRequest(newRequest, resp)
    }

    /**
     * Runs the blocking get and converts its data using key.
     */
    override fun getString(url: String?, key: String?): String {
        val response = get(url)
        return response.dataToString(key)
    }

    /**
     * Enqueues the request. A socket error raised while enqueuing is reported to the callback
     * from a worker thread.
     */
    private fun enqueueRequest(newRequest: Request, resp: ResponseCallback) {
        val result = HttpResult()
        // Replaces the stored callback, so isCanceled, cancel and handleTimeout afterwards refer
        // to this request's callback.
        this.callback = resp
        try {
            result.url = newRequest.url.toString()
            result.message = "start connection"
            // The listener gets a status notice before the call is handed to the dispatcher.
            resp.sendNotify(NotifyType.NOTIFY_STATUS, result)
            client.newCall(newRequest).enqueue(resp)
        } catch (e: Exception) {
            // Socket errors thrown while enqueuing are handed to handleTimeout on a KwThreadPool
            // thread.
            if (e is SocketTimeoutException || e is SocketException) {
                KwThreadPool.execute { handleTimeout(newRequest, e, this) }
            }
        }
    }

    /**
     * Hands a socket timeout or socket error to the session's callback as an error response.
     */
    private fun handleTimeout(newRequest: Request, e: Exception, session: OkHttpSession) {
        // The error response carries the exception message followed by whether NetworkUtils sees a
        // network, such as "timeout net available false".
        val failedResponse: Response = NetworkInterceptor.createErrorResponse(
            newRequest,
            null,
            e.message + " net available " + NetworkUtils.isNetworkAvailable()
        )
        // No Call exists for this failure, so null is passed in its place; the callback is read
        // from the session when this runs.
        session.callback?.handleResponse(null, failedResponse)
    }

    /**
     * Cancels the first call whose tag id matches the id of [tag].
     */
    private fun cancelMatchingCalls(calls: List<Call>, tag: RequestTag?) {
        for (call in calls) {
            // If both tag ids are null, for example when neither side has a tag, the call still
            // counts as a match.
            val queuedTag = tag?.id()
            val targetTag = requestTag(call.request())?.id()
            if (queuedTag != targetTag) {
                continue
            }
            call.cancel()
            try {
                Logger.log("OkHttpSession", "cancelCall tag: $tag, ${requestTag(call.request())}")
            } catch (e: Exception) {
                // Logging failures are ignored.
            }
            // Stops after the first match, so at most one call per list is cancelled.
            break
        }
    }

    /**
     * Executes the request on the calling thread.
     * Socket errors are turned into an error response; any other failure gives a failed [HttpResult].
     */
    private fun executeSync(newRequest: Request): HttpResult {
        return try {
            // Blocks the calling thread; buildSyncResult closes the response through use.
            val response: Response = client.newCall(newRequest).execute()
            buildSyncResult(newRequest, response)
        } catch (e: Exception) {
            if (e is SocketTimeoutException || e is SocketException) {
                // Socket errors become a synthetic response that goes through the same builder as
                // a real one, so callers get url, timing and status fields in the same form.
                val failedResult = NetworkInterceptor.createErrorResponse(
                    newRequest,
                    null,
                    e.message + " net available " + NetworkUtils.isNetworkAvailable()
                )
                buildSyncResult(newRequest, failedResult)
            } else {
                val result = HttpResult()
                val tag = requestTag(newRequest)
                result.url = newRequest.url.toString()
                // Without a tag, startTime is 0 and normalizeLong is applied to 0.
                val interval = if (tag != null) tag.startTime() else 0L
                result.startTime = interval
                result.totalTime = normalizeLong(interval)
                result.waitTime = normalizeLong(tag?.beginTime() ?: 0L)
                result.message = "syncCall response exception $e ${e.message}"
                val msg = e.message
                // An exception whose message contains "Canceled" gives code -3; any other
                // non-socket failure gives 1002.
                if (msg != null && msg.contains("Canceled")) {
                    result.code = -3
                } else {
                    result.code = 1002
                }
                DebugLog.log("OkFullDebug", result.message)
                result
            }
        }
    }

    /**
     * Returns a failed [HttpResult] when the url is missing or cannot be parsed, else null.
     */
    private fun validateUrl(url: String?): HttpResult? {
        // A null url and an unparsable url both give code 1001.
        if (url?.toHttpUrlOrNull() != null) {
            return null
        }
        val result = HttpResult()
        result.code = 1001
        result.message = "url Illegal :$url"
        return result
    }

    /**
     * Builds an [HttpResult] from the response and the tag of its request, and closes the response.
     */
    private fun buildSyncResult(
        newRequest: Request,
        response: Response
    ): HttpResult {
        // use closes the response even though the result is returned from inside the block.
        response.use {
            val result = HttpResult()
            val tag = requestTag(it.request)
            result.url = newRequest.url.toString()
            val interval = if (tag != null) tag.startTime() else 0L
            result.startTime = interval
            val end = normalizeLong(interval)
            // Sent 1000 ms and received 1250 ms give 250; with end at 400, totalTime is 250. When
            // the difference is 0 or negative, as with timestamps that were never set, end is
            // used.
            val responseTime = it.receivedResponseAtMillis - it.sentRequestAtMillis
            if (responseTime > 0) {
                result.totalTime = minOf(responseTime, end)
            } else {
                result.totalTime = end
            }
            result.waitTime = normalizeLong(tag?.beginTime() ?: 0L)
            // readTime measures only reading the whole body into memory and is clamped at 0.
            val start = SystemClock.elapsedRealtime()
            val body = it.body
            result.data = body?.bytes()
            val delta = SystemClock.elapsedRealtime() - start
            result.readTime = if (delta > 0) delta else 0
            result.code = it.code
            // code and statusCode both start as the HTTP code; only statusCode may be replaced
            // below for the two proxy types.
            result.statusCode = it.code
            result.isOk = it.isSuccessful
            result.proxyType = tag?.proxyType()
            result.contentType = it.body?.contentType()?.toString()
            result.address = tag?.address() ?: ""
            // The retry state is flattened to 1 when the tag reports a retry, else 0.
            result.retryFlag = if (tag != null && tag.isRetried()) 1 else 0
            result.extraInfo = tag?.extraInfo()
            if (!it.isSuccessful) {
                result.message = "syncCall response unSuccessful ${it.message}"
                // For an unsuccessful response through either TCP proxy, statusCode becomes the
                // tag's proxy error code, or 1013 when there is no tag, and the proxy error
                // message is appended after a "|".
                if (result.proxyType == "FILE_TCP_PROXY" || result.proxyType == "KW_TCP_PROXY") {
                    result.statusCode = tag?.proxyErrorCode() ?: 1013
                    result.message = "${result.message}|${tag?.proxyErrorMessage()}"
                }
            }
            // The file proxy keeps its connection details in a separate tag field from every other
            // proxy type.
            if (result.proxyType == "FILE_TCP_PROXY") {
                result.connectionInfo = tag?.fileProxyInfo()
            } else {
                result.connectionInfo = tag?.connectionInfo()
            }
            // Proxy connect and transfer times are filled only for the two TCP proxy types and
            // default to 0 without a tag.
            if (result.proxyType == "FILE_TCP_PROXY" || result.proxyType == "KW_TCP_PROXY") {
                result.proxyConnectTime = tag?.proxyConnectTime() ?: 0L
                result.proxyTransferTime = tag?.proxyTransferTime() ?: 0L
            }
            DebugLog.log("OkFullDebug", "sync response $it request ${it.request}")
            return result
        }
    }

    /**
     * Builds a new request from the current one (or from a default one), applies the tag and
     * request blocks of [block], stores the result in [request] and returns it.
     */
    private fun configureRequest(block: SafeRequest.() -> Unit): Request {
        val current = request
        val requestBuilder: Request.Builder
        val tagsBuilder: RequestTag.Builder
        if (current == null) {
            // With no earlier request, a fresh builder is given a fixed URL so that build()
            // succeeds even when the block sets no URL, as the setters do.
            requestBuilder = Request.Builder().url("https://www.music-service.example")
            tagsBuilder = RequestTag.Builder()
        } else {
            requestBuilder = current.newBuilder()
            val existing = requestTag(current)
            tagsBuilder = existing?.newBuilder() ?: RequestTag.Builder()
        }

        // The block only records closures; calling tag or request twice keeps the last one.
        val builderApi = SafeRequest()
        block.invoke(builderApi)
        // The tag block runs before the tag is attached, and the request block runs after, so url,
        // method and body always come from the request block, set on top of the copied request.
        builderApi.tagInit?.invoke(tagsBuilder)
        setRequestTag(requestBuilder, tagsBuilder.build())
        builderApi.requestInit?.invoke(requestBuilder)

        val built = requestBuilder.build()
        // Stored so the next setter or request builds on it and so cancel can find its tag.
        request = built
        return built
    }

    /**
     * Uses [mediaType] if given, else the Content-Type header kept in the current request tag,
     * else the default media type.
     */
    private fun resolveMediaType(mediaType: MediaType?): MediaType {
        // Precedence runs explicit type, then the tag's Content-Type, then the default. An
        // unparsable Content-Type such as "bad" also falls back to the default.
        if (mediaType != null) {
            return mediaType
        }
        val current = request
        if (current != null) {
            val tags = requestTag(current)
            // Tag headers are read through a new builder of the stored tag.
            val headers = tags?.newBuilder()?.headers()
            val contentType = headers?.get("Content-Type")
            if (contentType != null) {
                return contentType.toMediaTypeOrNull() ?: DEFAULT_MEDIA_TYPE
            }
        }
        return DEFAULT_MEDIA_TYPE
    }

    /**
     * Synchronous POST; a null [data] is sent as an empty body.
     */
    fun postSyncTyped(
        url: String?,
        data: ByteArray?,
        mediaType: MediaType?
    ): HttpResult {
        validateUrl(url)?.let { return it }
        val finalType = resolveMediaType(mediaType)
        // A null data is sent as an empty body that still carries finalType.
        val requestBody = if (data == null) {
            "".toRequestBody(finalType)
        } else {
            data.toRequestBody(finalType)
        }
        val target = url?.toHttpUrlOrNull()!!
        val newRequest = configureRequest {
            tag {
                url(target)
                // The raw bytes are also kept in the tag alongside the body.
                postData(data)
                val now = SystemClock.elapsedRealtime()
                startTime(now)
                beginTime(now)
            }
            request {
                url(target)
                post(requestBody)
            }
        }
        return executeSync(newRequest)
    }

    /**
     * Asynchronous POST; when a [notifier] is given the body is wrapped to report progress to it.
     */
    fun postAsyncTyped(
        url: String?,
        data: ByteArray?,
        mediaType: MediaType?,
        notifier: DownloadListener2?
    ) {
        val resp = ResponseCallback(this, handler, notifier)
        validateUrl(url)?.let {
            resp.sendNotify(NotifyType.NOTIFY_FAILED, it)
            return
        }
        val finalType = resolveMediaType(mediaType)
        var requestBody = if (data == null) {
            "".toRequestBody(finalType)
        } else {
            data.toRequestBody(finalType)
        }
        if (notifier != null) {
            // The wrapped body reports to the notifier as it is written.
            requestBody = ProgressResponseBody(this, requestBody, notifier)
        }
        val target = url?.toHttpUrlOrNull()!!
        val newRequest = configureRequest {
            tag {
                url(target)
                postData(data)
                val now = SystemClock.elapsedRealtime()
                startTime(now)
                beginTime(now)
            }
            request {
                // Unlike setHeader, this header is set on the request builder itself, not in the
                // tag.
                addHeader("Connection", "Keep-Alive")
                url(target)
                post(requestBody)
            }
        }
        enqueueRequest(newRequest, resp)
    }

    /**
     * Collects the request block and the tag block for [configureRequest].
     */
    inner class SafeRequest {
        /** Block applied to the request builder (url, headers, body). */
        var requestInit: (Request.Builder.() -> Unit)? = null
            private set

        /** Block applied to the request tag builder. */
        var tagInit: (RequestTag.Builder.() -> Unit)? = null
            private set

        /**
         * Each call replaces any block recorded earlier.
         */
        fun request(block: Request.Builder.() -> Unit) {
            requestInit = block
        }

        /**
         * Each call replaces any tag block recorded earlier.
         */
        fun tag(block: RequestTag.Builder.() -> Unit) {
            tagInit = block
        }
    }

    companion object {
        /**
         * Built once when the companion is first used and shared by every OkHttpSession.
         */
        private val client = createClient()

        private fun createClient(): OkHttpClient {
            val builder = OkHttpClient().newBuilder()
            // OkHttp runs application interceptors in the order they are added, so
            // NetworkInterceptor sees each call first.
            builder.addInterceptor(NetworkInterceptor())
            builder.addInterceptor(HeaderInterceptor())
            builder.addInterceptor(CacheInterceptor())
            builder.addInterceptor(InstallHelper())
            builder.addInterceptor(TimeoutInterceptor())

            // HttpInterceptorManager may add its own interceptors after the five above.
            HttpInterceptorManager.install(builder)

            // Redirect responses come back to the caller as they are, not followed.
            builder.followRedirects(false)

            // The preference is read only once, when the client is built; later changes need a new
            // client.
            if (PreferenceStore.getBoolean("KEY_APP_USE_V4_FIRST", false)) {
                builder.dns(Ipv4FirstDns())
            }

            builder.proxySelector(HttpClientOption())

            // These 10-second timeouts are the client defaults.
            builder.connectTimeout(10000L, TimeUnit.MILLISECONDS)
            builder.readTimeout(10000L, TimeUnit.MILLISECONDS)
            builder.writeTimeout(10000L, TimeUnit.MILLISECONDS)

            builder.eventListenerFactory(EventListenerFactory())

            val sslSocketFactory = SslConfig.socketFactory()
            val trustManager = SslConfig.trustManager()
            // The custom SSL setup is applied only when both the socket factory and the trust
            // manager are present; otherwise OkHttp's defaults stay.
            if (sslSocketFactory != null && trustManager != null) {
                builder.sslSocketFactory(sslSocketFactory, trustManager)
            }

            return builder.build()
        }
    }
}
