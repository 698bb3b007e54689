/*
 * Gathers the facts a feedback report needs from the signed-in user, the device id and the
 * network. Each call reads them anew. The user getters fall back to an empty user bean when
 * UserInfoHelper has none.
 */
package user;

import android.os.Build;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

import device.Q36Util;
import userinfo.UserInfoHelper;

/**
 * The user and device facts a feedback report carries.
 */
public final class UserInfo {

    private UserInfo() {
    }

    /**
     * Uses a fresh bean when there is no user, so the getters below return that bean's default
     * values instead of failing.
     */
    private static cn.zenrevik.base.bean.UserInfo user() {
        cn.zenrevik.base.bean.UserInfo user = UserInfoHelper.getUserInfo();
        return user == null ? new cn.zenrevik.base.bean.UserInfo() : user;
    }

    public static String getUid() {
        return String.valueOf(user().getUid());
    }

    public static String getUname() {
        return user().getUserName();
    }

    public static String getLoginId() {
        return user().getSid();
    }

    /** The device's own id. */
    public static String getCid() {
        // getCid and getAppUid both return this same device id.
        return Q36Util.getQ36();
    }

    public static String getAppUid() {
        return Q36Util.getQ36();
    }

    public static String getDevice() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /** The device's first IPv4 address that is not a loopback one, or "". */
    public static String getIp() {
        try {
            // Returns the first non-loopback IPv4 address found, in the order the interfaces are
            // listed. IPv6 addresses are skipped. Any exception while listing gives "", including
            // the one Collections.list throws when no interface enumeration is returned.
            for (NetworkInterface network : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(network.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            return "";
        }
        return "";
    }
}
