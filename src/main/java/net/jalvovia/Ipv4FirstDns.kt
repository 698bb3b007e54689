/*
 * Used as OkHttp's Dns, so connection attempts try IPv4 addresses before IPv6 ones, and each
 * family keeps the system's order.
 */
package net.jalvovia

import okhttp3.Dns
import java.net.Inet4Address
import java.net.Inet6Address
import java.net.InetAddress

// Resolves through the system DNS and orders IPv4 addresses ahead of IPv6 ones
class Ipv4FirstDns : Dns {
    override fun lookup(hostname: String): List<InetAddress> {
        // Dns.SYSTEM throws UnknownHostException when the lookup fails, and it propagates
        // unchanged.
        val allByName = Dns.SYSTEM.lookup(hostname)
        // For example, a system result of [v6a, v4a, v6b, v4b] becomes [v4a, v4b, v6a, v6b].
        val result = ArrayList<InetAddress>(allByName.size)
        val ipv4s = ArrayList<InetAddress>()
        for (address in allByName) {
            if (address is Inet4Address) {
                ipv4s.add(address)
            }
        }
        val ipv6s = ArrayList<InetAddress>()
        for (address in allByName) {
            if (address is Inet6Address) {
                ipv6s.add(address)
            }
        }
        result.addAll(ipv4s)
        result.addAll(ipv6s)
        return result
    }
}
