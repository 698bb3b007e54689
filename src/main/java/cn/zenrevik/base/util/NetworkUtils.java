package cn.zenrevik.base.util;

import android.content.Context;

import app.player.api.NetworkInfoData;
import cn.zenrevik.base.util.net.NetworkStateImpl;
import pref.AppContextHolder;

/**
 * Network state of the device, read from the platform's ConnectivityManager through
 * {@link NetworkStateImpl}. The first call attaches a connectivity receiver that keeps the last
 * known state; {@link #stop()} detaches it.
 */
public final class NetworkUtils {
    /** Flags for {@link #checkNetworkType(int)}; they may be or-ed together. */
    public static final int FLAG_OTHER = 1;
    public static final int FLAG_WIFI = 2;
    public static final int FLAG_MOBILE = 4;

    private static final String WIFI_ONLY_PREFS = "network_settings";
    private static final String KEY_WIFI_ONLY = "wifi_only";

    private static NetworkStateImpl monitor;
    private static volatile NetworkInfoData lastInfo;

    private NetworkUtils() {
    }

    private static Context context() {
        return AppContextHolder.getContext();
    }

    private static synchronized NetworkStateImpl monitor() {
        if (monitor == null) {
            monitor = new NetworkStateImpl(context(), info -> lastInfo = info);
            monitor.attach();
        }
        return monitor;
    }

    /** The active network now; never null, not connected when there is none. */
    public static NetworkInfoData current() {
        NetworkInfoData info = monitor().fetchNetworkInfoImmediate();
        lastInfo = info;
        return info;
    }

    public static boolean isNetworkAvailable() {
        return current().isConnected();
    }

    public static boolean isAvailable() {
        return isNetworkAvailable();
    }

    public static boolean isConnected() {
        return isNetworkAvailable();
    }

    public static boolean isNetworkConnected() {
        return isNetworkAvailable();
    }

    public static boolean isWifi() {
        NetworkInfoData info = current();
        return info.isConnected() && info.isWifi();
    }

    public static boolean isMobile() {
        NetworkInfoData info = current();
        return info.isConnected() && info.isMobile();
    }

    /** True when the active network matches one of the FLAG_ bits in mask. */
    public static boolean checkNetworkType(int mask) {
        NetworkInfoData info = current();
        if (!info.isConnected()) {
            return false;
        }
        int flag = info.isWifi() ? FLAG_WIFI : info.isMobile() ? FLAG_MOBILE : FLAG_OTHER;
        return (mask & flag) != 0;
    }

    /** "WIFI", "2G" to "5G", "UNKNOW" for another connected network, "NONE" offline. */
    public static String getNetworkType() {
        NetworkInfoData info = current();
        return info.isConnected() ? info.getTypeString() : "NONE";
    }

    public static String getNetType() {
        return getNetworkType();
    }

    public static String getStateName() {
        NetworkInfoData info = current();
        if (!info.isConnected()) {
            return "NONE";
        }
        return info.isWifi() ? "WIFI" : info.isMobile() ? "MOBILE" : "OTHER";
    }

    public static String getStateDetail() {
        NetworkInfoData info = current();
        return info.isConnected() ? info.getTypeName() + " " + info.getTypeString() : "disconnected";
    }

    public static boolean isWifiOnly() {
        Context context = context();
        return context != null
                && context.getSharedPreferences(WIFI_ONLY_PREFS, Context.MODE_PRIVATE).getBoolean(KEY_WIFI_ONLY, false);
    }

    /** Downloads are held back when the Wi-Fi-only setting is on and the device is on another network. */
    public static boolean isWifiOnlyBlocked() {
        return isWifiOnly() && isConnected() && !isWifi();
    }

    public static synchronized void stop() {
        if (monitor != null) {
            monitor.release();
            monitor = null;
        }
    }
}
