package network;

/**
 * The device's own address, as handed to web pages.
 */
public final class IpInfo {
    public static final String IP = NetInfo.getLocalIp();

    private IpInfo() {
    }
}
