package cn.zenrevik.base.util;

/**
 * The id the server gave this install, once fetched (DeviceInfo.fetchAppUid).
 */
public class AppUidHolder {

    private static volatile String appUid = "";

    public static void setAppUid(String uid) {
        appUid = uid == null ? "" : uid;
    }
}
