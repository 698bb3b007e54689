/*
 * Carries one request's settings, fixed when the tag is built through its nested Builder, plus a
 * few volatile fields filled in after the call has run. A plain Builder draws a fresh id from the
 * shared atomic counter, while newBuilder copies every setting including the id, so derived tags
 * share the id but start with empty connection fields. InstallHelper writes those fields through
 * recordConnection once the response arrives. ResponseCallback then reads them together with the
 * two time marks, which normalizeLong turns into elapsed milliseconds.
 */
package cn.zenrevik.base.http.ok

import android.os.SystemClock
import okhttp3.HttpUrl
import java.net.Proxy
import java.util.concurrent.atomic.AtomicLong

/**
 * The settings and bookkeeping that travel with one OkHttp request as its tag: headers, timeouts,
 * target file, timing, and what the interceptors learn about the connection. A tag built from
 * [newBuilder] keeps the id of the one it came from, so every request of a session shares it.
 */
class RequestTag private constructor(b: Builder) {
    private val id: Long = b.id
    private val url: HttpUrl? = b.url
    /**
     * Copied into a new LinkedHashMap, so later changes to the builder's map do not reach a built
     * tag, and HeaderInterceptor applies the headers in the order they were added.
     */
    private val headers: Map<String, String> = LinkedHashMap(b.headers)
    private val tryKwTcp: Boolean = b.tryKwTcp
    private val tryDns: Boolean = b.tryDns
    private val proxy: Proxy? = b.proxy
    /**
     * Null when the builder never set that timeout.
     */
    val connectTimeout: Int? = b.connectTimeout
    val readTimeout: Int? = b.readTimeout
    val writeTimeout: Int? = b.writeTimeout
    /**
     * Both marks are SystemClock.elapsedRealtime readings, since fillTiming passes them to
     * normalizeLong; 0 means unset and yields a time of 0.
     */
    private val startTime: Long = b.startTime
    private val beginTime: Long = b.beginTime
    private val savePath: String? = b.savePath
    private val startPos: Int = b.startPos
    private val endPos: Int = b.endPos
    private val commandWord: CommandWord = b.commandWord
    private val postData: ByteArray? = b.postData

    // Filled in while the call runs.
    @Volatile private var proxyType: String? = null
    /**
     * These connection fields are volatile so that values written by recordConnection on one
     * thread are seen by a reader on another.
     */
    @Volatile private var address: String = ""
    @Volatile private var connectionInfo: String? = null
    @Volatile private var retried = false

    fun id(): Long = id
    fun url(): HttpUrl? = url
    fun headers(): Map<String, String> = headers
    fun proxy(): Proxy? = proxy
    fun startTime(): Long = startTime
    fun beginTime(): Long = beginTime
    fun savePath(): String? = savePath
    fun startPos(): Int = startPos
    fun endPos(): Int = endPos
    fun commandWord(): CommandWord = commandWord
    fun postData(): ByteArray? = postData
    fun proxyType(): String? = proxyType
    fun address(): String = address
    fun isRetried(): Boolean = retried
    fun connectionInfo(): String? = connectionInfo
    /**
     * Feeds HttpResult.extraInfo in fillTiming, for example "cmd=CDN_PLAY tryKwTcp=false
     * tryDns=true".
     */
    fun extraInfo(): String = "cmd=$commandWord tryKwTcp=$tryKwTcp tryDns=$tryDns"

    /** The app's own TCP proxies are not used, so none of them reports an error or a time. */
    fun proxyErrorCode(): Int = 0
    fun proxyErrorMessage(): String = ""
    fun fileProxyInfo(): String? = null
    fun proxyConnectTime(): Long = 0L
    fun proxyTransferTime(): Long = 0L

    /** Records what the call went through: its proxy type, server address and protocol. */
    fun recordConnection(proxyType: String?, address: String?, connectionInfo: String?, retried: Boolean) {
        this.proxyType = proxyType
        // A null address is stored as an empty string, so address() does not return null.
        this.address = address ?: ""
        this.connectionInfo = connectionInfo
        this.retried = retried
    }

    /**
     * The copy keeps this tag's id, so every tag built from it reports the same id; proxyType,
     * address, connectionInfo and retried are not carried over.
     */
    fun newBuilder(): Builder = Builder(this)

    /**
     * With the builder defaults the range prints as 0--1.
     */
    override fun toString(): String = "RequestTag(id=$id, url=$url, cmd=$commandWord, range=$startPos-$endPos)"

    class Builder() {
        /**
         * Each plain builder draws the next id, starting at 1 for the first builder in the
         * process.
         */
        internal var id: Long = ids.incrementAndGet()
        internal var url: HttpUrl? = null
        internal val headers: MutableMap<String, String> = LinkedHashMap()
        internal var tryKwTcp = false
        internal var tryDns = false
        internal var proxy: Proxy? = null
        internal var connectTimeout: Int? = null
        internal var readTimeout: Int? = null
        internal var writeTimeout: Int? = null
        internal var startTime = 0L
        internal var beginTime = 0L
        internal var savePath: String? = null
        /**
         * The range defaults to starting at byte 0 with endPos -1; ResponseCallback writes from
         * startPos only when the server answers 206.
         */
        internal var startPos = 0
        internal var endPos = -1
        internal var commandWord = CommandWord.OTHER
        internal var postData: ByteArray? = null

        /**
         * this() runs first and draws a fresh id, which the next line replaces with the source
         * tag's, so the ids handed out can skip numbers.
         */
        internal constructor(tag: RequestTag) : this() {
            id = tag.id
            url = tag.url
            headers.putAll(tag.headers)
            tryKwTcp = tag.tryKwTcp
            tryDns = tag.tryDns
            proxy = tag.proxy
            connectTimeout = tag.connectTimeout
            readTimeout = tag.readTimeout
            writeTimeout = tag.writeTimeout
            startTime = tag.startTime
            beginTime = tag.beginTime
            savePath = tag.savePath
            startPos = tag.startPos
            endPos = tag.endPos
            commandWord = tag.commandWord
            postData = tag.postData
        }

        /**
         * Returns the builder's own mutable map, not a copy.
         */
        fun headers(): Map<String, String> = headers
        fun addHeader(k: String, v: String) = apply { headers[k] = v }
        fun addHeaders(kv: Map<String, String>) = apply { headers.putAll(kv) }
        fun tryKwTcp(flag: Boolean) = apply { tryKwTcp = flag }
        fun tryDns(flag: Boolean) = apply { tryDns = flag }
        fun proxy(p: Proxy?) = apply { proxy = p }
        fun connectTimeout(ms: Int) = apply { connectTimeout = ms }
        fun readTimeout(ms: Int) = apply { readTimeout = ms }
        fun writeTimeout(ms: Int) = apply { writeTimeout = ms }
        fun url(u: HttpUrl) = apply { url = u }
        fun startTime(t: Long) = apply { startTime = t }
        fun beginTime(t: Long) = apply { beginTime = t }
        fun savePath(p: String?) = apply { savePath = p }
        fun startPos(p: Int) = apply { startPos = p }
        fun endPos(p: Int) = apply { endPos = p }
        fun commandWord(c: CommandWord) = apply { commandWord = c }
        fun postData(d: ByteArray?) = apply { postData = d }
        fun build(): RequestTag = RequestTag(this)
    }

    companion object {
        /**
         * Shared by all builders; incrementAndGet keeps ids distinct across threads.
         */
        private val ids = AtomicLong()
    }
}

/** Milliseconds since the elapsed-realtime mark [since]; 0 for an unset mark. */
fun normalizeLong(since: Long): Long {
    // Example: a mark of 5000 with the clock at 7500 gives 2500; a mark of 0, or a clock reading
    // not past the mark, gives 0.
    if (since <= 0L) return 0L
    val delta = SystemClock.elapsedRealtime() - since
    return if (delta > 0) delta else 0L
}
