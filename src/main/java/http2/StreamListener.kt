/*
 * Declares callbacks for incoming stream events, each keyed by stream id: request headers,
 * response headers, data and stream resets. It also provides one shared listener that accepts
 * every event. For data, that listener consumes exactly length bytes from the source instead of
 * leaving the payload unread.
 */
package http2

import okhttp3.internal.http2.ErrorCode
import okhttp3.internal.http2.Header as Header2
import okio.BufferedSource

interface StreamListener {
  fun onRequestHeaders(streamId: Int, requestHeaders: List<Header2>): Boolean

  fun onResponseHeaders(
    streamId: Int,
    responseHeaders: List<Header2>,
    inFinished: Boolean,
  ): Boolean

  fun onData(streamId: Int, source: BufferedSource, length: Int, inFinished: Boolean): Boolean

  fun onRstStream(streamId: Int, errorCode: ErrorCode)

  companion object {
    @JvmField
    val noOpListener: StreamListener = NoOpListener()
  }

  private class NoOpListener : StreamListener {
    override fun onRequestHeaders(streamId: Int, requestHeaders: List<Header2>) = true

    override fun onResponseHeaders(
      streamId: Int,
      responseHeaders: List<Header2>,
      inFinished: Boolean,
    ) = true

    override fun onData(
      streamId: Int,
      source: BufferedSource,
      length: Int,
      inFinished: Boolean,
    ): Boolean {
      // Skipping the payload keeps the source's read position consistent for whoever reads it
      // next.
      source.skip(length.toLong())
      return true
    }

    override fun onRstStream(streamId: Int, errorCode: ErrorCode) { }
  }
}
