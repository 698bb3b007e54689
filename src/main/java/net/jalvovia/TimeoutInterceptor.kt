/*
 * Applies per-request connect, read and write timeouts in milliseconds, taken from the request's
 * RequestConfig tag. Each defaults to 10000 when the tag or that field is missing.
 */
package net.jalvovia

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import java.io.IOException
import java.util.concurrent.TimeUnit

class TimeoutInterceptor : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request: Request = chain.request()
        val config = request.getRequestConfig()
        var connectTimeout = 10000
        if (config != null) {
            connectTimeout = config.connectTimeout ?: 10000
        }
        var readTimeout = 10000
        if (config != null) {
            readTimeout = config.readTimeout ?: 10000
        }
        var writeTimeout = 10000
        if (config != null) {
            writeTimeout = config.writeTimeout ?: 10000
        }
        val timeoutUnit = TimeUnit.MILLISECONDS
        // Each with* call returns a new chain, so proceed must be called on the last one for all
        // three timeouts to apply. For example, a config with readTimeout 30000 and the other two
        // null gives 10000/30000/10000.
        val addConnectTimeout = chain.withConnectTimeout(connectTimeout, timeoutUnit)
        val addReadTimeout = addConnectTimeout.withReadTimeout(readTimeout, timeoutUnit)
        val addWriteTimeout = addReadTimeout.withWriteTimeout(writeTimeout, timeoutUnit)
        return addWriteTimeout.proceed(request)
    }
}
