/*
 * Supplies an OkHttp EventListener.Factory that hands each call its own LoggingEventListener.
 * Every override first calls the base EventListener method. Most then build a message from the
 * event name, the call's RequestConfig tag and the event details, and pass it to logEvent, which
 * writes to DebugLog under "OkFullDebug". The start events for connect, DNS, request and response
 * headers and bodies, and secure connect only call super; callStart is the one start event that is
 * logged.
 */
package net.jalvovia

import logging.DebugLog
import okhttp3.Call
import okhttp3.Connection
import okhttp3.EventListener
import okhttp3.Handshake
import okhttp3.HttpUrl
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy

class EventListenerFactory : EventListener.Factory {
    /**
     * Has no fields, so a fresh instance per call shares nothing between concurrent calls.
     */
    class LoggingEventListener : EventListener() {
        override fun callEnd(call: Call) {
            super.callEnd(call)
            // getRequestConfig returns null for requests built without a tag, so the message then
            // shows "null".
            this.logEvent("callEnd : " + call.request().getRequestConfig())
        }

        override fun callFailed(call: Call, ioe: IOException) {
            super.callFailed(call, ioe)
            // getLocalizedMessage can be null, and it is concatenated as the text "null".
            this.logEvent("callFailed : " + call.request().getRequestConfig() + " ioe=" + ioe.getLocalizedMessage())
        }

        override fun callStart(call: Call) {
            super.callStart(call)
            this.logEvent("callStart : " + call.request().getRequestConfig())
        }

        /**
         * protocol is nullable and is printed as "null" when OkHttp supplies none.
         */
        override fun connectEnd(
            call: Call,
            inetSocketAddress: InetSocketAddress,
            proxy: Proxy,
            protocol: Protocol?
        ) {
            super.connectEnd(call, inetSocketAddress, proxy, protocol)
            this.logEvent(
                "connectEnd : " + call.request().getRequestConfig() + " inetSocketAddress=" + inetSocketAddress + " proxy=" + proxy + " protocol=" + protocol
            )
        }

        override fun connectFailed(
            call: Call,
            inetSocketAddress: InetSocketAddress,
            proxy: Proxy,
            protocol: Protocol?,
            ioe: IOException
        ) {
            super.connectFailed(call, inetSocketAddress, proxy, protocol, ioe)
            this.logEvent(
                "connectFailed : " + call.request().getRequestConfig() + " inetSocketAddress=" + inetSocketAddress + " proxy=" + proxy + " protocol=" + protocol + " ioe=" + ioe.getLocalizedMessage()
            )
        }

        /**
         * Forwards to the base only, so no connection-start message is written.
         */
        override fun connectStart(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy) {
            super.connectStart(call, inetSocketAddress, proxy)
        }

        override fun connectionAcquired(call: Call, connection: Connection) {
            super.connectionAcquired(call, connection)
            this.logEvent("connectionAcquired : " + call.request().getRequestConfig() + " connection=" + connection)
        }

        override fun connectionReleased(call: Call, connection: Connection) {
            super.connectionReleased(call, connection)
            this.logEvent("connectionReleased : " + call.request().getRequestConfig() + " connection=" + connection)
        }

        /**
         * Lists every resolved address in the order the Dns returned it.
         */
        override fun dnsEnd(call: Call, domainName: String, inetAddressList: List<InetAddress>) {
            super.dnsEnd(call, domainName, inetAddressList)
            this.logEvent("dnsEnd : " + call.request().getRequestConfig() + " domainName=" + domainName + "  inetAddressList=" + inetAddressList)
        }

        override fun dnsStart(call: Call, domainName: String) {
            super.dnsStart(call, domainName)
        }

        /**
         * The url argument is not logged; the RequestConfig text is what identifies the call.
         */
        override fun proxySelectEnd(call: Call, url: HttpUrl, proxies: List<Proxy>) {
            super.proxySelectEnd(call, url, proxies)
            this.logEvent("proxySelectEnd : " + call.request().getRequestConfig() + " proxies=" + proxies)
        }

        override fun requestBodyEnd(call: Call, byteCount: Long) {
            super.requestBodyEnd(call, byteCount)
            this.logEvent("requestBodyEnd : " + call.request().getRequestConfig() + " byteCount=" + byteCount)
        }

        override fun requestBodyStart(call: Call) {
            super.requestBodyStart(call)
        }

        override fun requestFailed(call: Call, ioe: IOException) {
            super.requestFailed(call, ioe)
            this.logEvent("requestFailed : " + call.request().getRequestConfig() + " ioe=" + ioe.getLocalizedMessage())
        }

        /**
         * request is the one actually sent on the network, which can differ from call.request(),
         * for example after UrlRewriteInterceptor has replaced the URL.
         */
        override fun requestHeadersEnd(call: Call, request: Request) {
            super.requestHeadersEnd(call, request)
            this.logEvent("requestHeadersEnd : " + call.request().getRequestConfig() + " request=" + request)
        }

        override fun requestHeadersStart(call: Call) {
            super.requestHeadersStart(call)
        }

        override fun responseBodyEnd(call: Call, byteCount: Long) {
            super.responseBodyEnd(call, byteCount)
            this.logEvent("responseBodyEnd : " + call.request().getRequestConfig() + " byteCount=" + byteCount)
        }

        override fun responseBodyStart(call: Call) {
            super.responseBodyStart(call)
        }

        override fun responseFailed(call: Call, ioe: IOException) {
            super.responseFailed(call, ioe)
            this.logEvent("responseFailed : " + call.request().getRequestConfig() + " ioe=" + ioe.getLocalizedMessage())
        }

        /**
         * response is the network response for this exchange, logged through its string form.
         */
        override fun responseHeadersEnd(call: Call, response: Response) {
            super.responseHeadersEnd(call, response)
            this.logEvent("responseHeadersEnd : " + call.request().getRequestConfig() + " response=" + response)
        }

        override fun responseHeadersStart(call: Call) {
            super.responseHeadersStart(call)
        }

        /**
         * A null handshake is printed as "null".
         */
        override fun secureConnectEnd(call: Call, handshake: Handshake?) {
            super.secureConnectEnd(call, handshake)
            this.logEvent("secureConnectEnd : " + call.request().getRequestConfig() + " handshake=" + handshake)
        }

        override fun secureConnectStart(call: Call) {
            super.secureConnectStart(call)
        }

        // Events of the log upload endpoint are not logged
        private fun logEvent(msg: String) {
            // The check is a substring match on the whole message. requestHeadersEnd for a request
            // to the log endpoint contains the URL in its request text and is skipped. Whether
            // callStart for the same call is skipped depends on whether the RequestConfig's string
            // form contains that URL.
            if (msg.contains("http://log.musicservice.example/music.yl")) {
                return
            } else DebugLog.log("OkFullDebug", msg)
        }
    }

    /**
     * OkHttp calls this once per Call, so each call gets its own listener.
     */
    override fun create(call: Call): EventListener {
        return LoggingEventListener()
    }
}
