/*
 * Wraps a RequestBody so that writing it to the network reports upload progress. writeTo sends the
 * delegate's output through a CountingSink. After each write, that sink passes the session, the
 * total length and the running byte count to the optional listener.
 */
package net.jalvovia

import cn.zenrevik.base.http.ok.OkHttpSession
import network.DownloadListener2
import okhttp3.MediaType
import okhttp3.RequestBody
import okio.Buffer
import okio.BufferedSink
import okio.ForwardingSink
import okio.buffer
import java.io.IOException

class ProgressResponseBody(private val session: OkHttpSession, private val delegate: RequestBody, private val listener: DownloadListener2?) : RequestBody() {
    override fun contentLength(): Long {
        try {
            return delegate.contentLength()
        } catch (e: IOException) {
            // A length the delegate cannot determine gives -1, which listeners then receive as the
            // total.
            return -1
        }
    }

    override fun contentType(): MediaType? {
        return delegate.contentType()
    }

    @Throws(IOException::class)
    override fun writeTo(sink: BufferedSink) {
        val countingSink: BufferedSink = CountingSink(sink).buffer()
        delegate.writeTo(countingSink)
        // The flush pushes the last buffered bytes through CountingSink, so the final progress
        // report reaches the full count.
        countingSink.flush()
    }

    // Reports the number of bytes written so far to the listener
    inner class CountingSink(delegate: BufferedSink) : ForwardingSink(delegate) {
        /**
         * writeTo creates a new CountingSink each time, so a body written again starts counting
         * from 0.
         */
        private var bytesWritten = 0L

        @Throws(IOException::class)
        override fun write(source: Buffer, byteCount: Long) {
            super.write(source, byteCount)
            bytesWritten += byteCount
            if (listener != null) {
                // contentLength() is queried from the delegate again on every write.
                listener.onProgress(session, contentLength(), bytesWritten)
            }
        }
    }
}
