/*
 * Builds, on the first call, a cached list of directory paths to leave out when gathering storage
 * information. The list holds fixed system roots, named folders under PathUtil base directory 0,
 * and several further PathUtil directories. A single trailing slash is removed from each path
 * before it is stored. Later calls return the same list object, so every caller shares, and can
 * modify, that cache.
 */
package app.activity;

import android.text.TextUtils;

import cn.zenrevik.base.util.PathUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取存储信息屏蔽部分目录
 */
public class StoragePathFilter {

    /**
     * Filled lazily by getPaths and never cleared here, so an empty list means the list has not
     * been built yet.
     */
    private static List<String> paths = new ArrayList<>();

    private static void addPath(String path) {
        // Strips one trailing slash; for example, the Tencent/ entry is stored without its slash,
        // so entries match paths that have none.
        if (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        paths.add(path);
    }

    public static List<String> getPaths() {
        // A non-empty list means it was built already, so it is returned as is.
        if (paths != null && !paths.isEmpty()) {
            return paths;
        }

        addPath("/mnt/shell");
        String path = PathUtil.getDirPath(0);
        // Without a base directory the list holds only /mnt/shell. Because it is then non-empty,
        // later calls return it unchanged and never add the rest.
        if (TextUtils.isEmpty(path)) {
            return paths;
        }
        // Names are appended directly to the base path, so the base must end with a separator for
        // these entries to name subfolders.
        addPath(path + "DCIM");
        addPath(path + "LOST.DIR");
        addPath(path + "mediaringtone");
        addPath(path + "91PandaReader");
        addPath(path + "CamScanner");
        addPath(path + "NengApps");
        addPath(path + "RMS");
        addPath(path + "YYFarm");
        addPath(path + "bugtogo");
        addPath(path + "byread");
        addPath(path + "cardiotrainer");
        addPath(path + "gameloft");
        addPath(path + "goweatherlog");
        addPath(path + "tencehnt");
        addPath(path + "tigermap");
        addPath(path + "viva2");
        addPath(path + "droidhen");
        addPath(path + "iReader");
        addPath(path + "openfeint");
        addPath(path + "Tencent/");
        addPath(path + "netease/vopen");
        addPath(path + "Mstore/TempImage");
        addPath(path + "DUOMIcache");
        addPath(path + "Mstore/TempImage");
        addPath(path + "Recorder");
        addPath(path + "Ringtones");
        addPath(path + "MIUI/ringtone");
        addPath(path + "iflytek");


        // Absolute system roots, added whatever the base path is.
        addPath("/storage_int");
        addPath("/cache");
        addPath("/config");
        addPath("/data");
        addPath("/dev");
        addPath("/etc");
        addPath("/init");
        addPath("/proc");
        addPath("/sys");
        addPath("/system");
        addPath("/tmp");
        addPath("/root");
        addPath("/sbin");

        // Further PathUtil directories, trimmed like every other entry.
        addPath(PathUtil.getDirPath(7));
        addPath(PathUtil.getDirPath(3));
        addPath(PathUtil.getDirPath(16));
        addPath(PathUtil.getDirPath(4));
        addPath(PathUtil.getDirPath(6));
        addPath(PathUtil.getDirPath(8));
        addPath(PathUtil.getDirPath(14));
        addPath(PathUtil.getDirPath(11));
        addPath(PathUtil.getDirPath(13));

        return StoragePathFilter.paths;
    }

}
