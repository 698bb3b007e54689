package cn.zenrevik.base.util;

import app.player.api.NetworkInfoData;

/**
 * Coarse network status codes.
 */
public final class NetworkStatus {
    public static final int TYPE_WIFI = 1;
    public static final int TYPE_MOBILE = 2;
    public static final int TYPE_OTHER = 3;
    /** No active network. */
    public static final int TYPE_NONE = 4;
    /** The state could not be read. */
    public static final int TYPE_UNKNOWN = 8;

    private NetworkStatus() {
    }

    public static int getType() {
        NetworkInfoData info;
        try {
            info = NetworkUtils.current();
        } catch (RuntimeException e) {
            return TYPE_UNKNOWN;
        }
        if (!info.isConnected()) {
            return TYPE_NONE;
        }
        return info.isWifi() ? TYPE_WIFI : info.isMobile() ? TYPE_MOBILE : TYPE_OTHER;
    }
}
