package proxy;

/**
 * Made and set up by MainService next to its play, download and FM proxies. Nothing in the app
 * asks it for anything yet, so setting it up has nothing to prepare.
 */
public class ProxyHelper {

    public void init() {
    }
}
