package cn.zenrevik.base.util;

import android.os.Environment;

import java.io.File;

/**
 * The app's directories by id. Id 0 is the root of the shared storage (where DCIM and the other
 * apps' folders are); every other id is one of the app's numbered folders under the storage root
 * that the application sets at start (see H5Reporter). Paths end with '/', and a folder is made
 * when it is asked for.
 */
public final class PathUtil {

    private static final int STORAGE_ROOT = 0;
    private static final int LOG = 29;
    private static final int LOG_REMOTE = 30;

    private PathUtil() {
    }

    /**
     * The path of folder id without making it: for id 0 the root of the shared storage, "" when
     * there is none.
     */
    public static String getRootPath(int id) {
        if (id != STORAGE_ROOT) {
            return H5Reporter.getPath(id);
        }
        File storage = Environment.getExternalStorageDirectory();
        return storage == null ? "" : storage.getAbsolutePath() + "/";
    }

    public static String getDir(int id) {
        return id == STORAGE_ROOT ? getRootPath(id) : H5Reporter.getDir(id);
    }

    public static String getDirPath(int id) {
        return getDir(id);
    }

    public static String getPath(int id) {
        return getDir(id);
    }

    public static String getDirectory(int id) {
        return getDir(id);
    }

    /** Deletes the files and folders inside the folder and keeps the folder itself. */
    public static void clearDir(int id) {
        File[] children = new File(getDir(id)).listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
    }

    /** The total size of the files directly in the folder whose names end with the suffix. */
    public static long getFilesSize(int id, String suffix) {
        long size = 0;
        File[] files = new File(getDir(id)).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && file.getName().endsWith(suffix)) {
                    size += file.length();
                }
            }
        }
        return size;
    }

    /** Deletes the log files (".xlog") of both log folders. */
    public static void deleteLogs() {
        for (int id : new int[]{LOG, LOG_REMOTE}) {
            File[] files = new File(getDir(id)).listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isFile() && file.getName().endsWith(".xlog")) {
                        file.delete();
                    }
                }
            }
        }
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
