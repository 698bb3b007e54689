package net.jalvovia

import java.net.InetSocketAddress
import java.net.Proxy

object ProxyProvider {
    private var cachedProxy: Proxy? = null

    // No per-URL proxy is configured
    fun proxyFor(url: String): Proxy? {
        return null
    }

    /**
     * cachedProxy is used only when set and not NO_PROXY. Otherwise a new proxy is built from
     * system settings on every call.
     */
    fun getProxy(): Proxy {
        val proxy = cachedProxy
        if (proxy != null) {
            if (proxy != Proxy.NO_PROXY) {
                return proxy
            }
        }
        return createDefaultProxy()
    }

    // Builds an HTTP proxy from the system settings, falling back to a direct connection
    fun createDefaultProxy(): Proxy {
        return try {
            val defaultHost = android.net.Proxy.getDefaultHost()
            val defaultPort: Int = android.net.Proxy.getDefaultPort()
            // With no system proxy the host is null or the port is -1. InetSocketAddress then
            // throws, and the catch returns NO_PROXY.
            val address = InetSocketAddress(defaultHost, defaultPort)
            Proxy(Proxy.Type.HTTP, address)
        } catch (e: Throwable) {
            Proxy.NO_PROXY
        }
    }
}
