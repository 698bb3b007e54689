package cn.zenrevik.base.util;

/**
 * Values that StorageDirs hands out under directory names: the app key pair that requests are
 * signed with (data dir and cache root; BasicModeRequestParam reads them from the "appId" and
 * "appKey" preferences while they are not set) and the keys of temp and image use.
 */
public final class DirUtils {

    private static volatile String cacheRoot;
    private static volatile String dataDir;
    private static volatile String tempDir;
    private static volatile String imageDir;

    private DirUtils() {
    }

    public static String getCacheRoot() {
        return cacheRoot;
    }

    public static void setCacheRoot(String value) {
        cacheRoot = value;
    }

    public static String getDataDir() {
        return dataDir;
    }

    public static void setDataDir(String value) {
        dataDir = value;
    }

    public static String getTempDir() {
        return tempDir;
    }

    public static void setTempDir(String value) {
        tempDir = value;
    }

    public static String getImageDir() {
        return imageDir;
    }
}
