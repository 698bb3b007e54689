package cn.zenrevik.base.http.ok;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

import net.jalvovia.ProxyProvider;

/**
 * The client's proxy choice: a proxy set up for the address, else the system's HTTP proxy, else a
 * direct connection.
 */
public class HttpClientOption extends ProxySelector {
    @Override
    public List<Proxy> select(URI uri) {
        Proxy proxy = ProxyProvider.INSTANCE.proxyFor(String.valueOf(uri));
        if (proxy == null) {
            proxy = ProxyProvider.INSTANCE.getProxy();
        }
        return Collections.singletonList(proxy);
    }

    @Override
    public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
        // nothing is remembered about failed proxies
    }
}
