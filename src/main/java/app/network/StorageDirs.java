/*
 * Static pass-throughs to DirUtils for reading and setting the cache root, data, temp and image
 * directory paths. VideoMediaPlayer reads the image directory when building the URL for videos
 * whose type is not "7".
 */
package app.network;

import cn.zenrevik.base.util.DirUtils;

public class StorageDirs {
    public static String getCacheRoot() {
        return DirUtils.getCacheRoot();
    }

    public static String getDataDir() {
        return DirUtils.getDataDir();
    }

    public static String getTempDir() {
        return DirUtils.getTempDir();
    }

    public static String getImageDir() {
        return DirUtils.getImageDir();
    }

    public static void setCacheRoot(String dir) {
        DirUtils.setCacheRoot(dir);
    }

    public static void setDataDir(String dataDir) {
        DirUtils.setDataDir(dataDir);
    }

    public static void setTempDir(String tmpDir) {
        DirUtils.setTempDir(tmpDir);
    }
}
