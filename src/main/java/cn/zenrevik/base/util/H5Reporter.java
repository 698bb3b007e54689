package cn.zenrevik.base.util;

import android.content.Context;

import java.io.File;

import pref.AppContextHolder;

/**
 * The app's storage root and its numbered folders (cache, downloads and the like): folder id is
 * "&lt;root&gt;/&lt;id&gt;/". The root is set by the application at start; until then it is the app's
 * external files folder, or its internal one.
 */
public final class H5Reporter {
    private static volatile String rootPath;

    private H5Reporter() {
    }

    public static void setPath(String path) {
        rootPath = path;
    }

    public static String getRootPath() {
        String root = rootPath;
        if (root == null) {
            Context context = AppContextHolder.getContext();
            if (context != null) {
                File dir = context.getExternalFilesDir(null);
                if (dir == null) {
                    dir = context.getFilesDir();
                }
                root = dir.getAbsolutePath();
            } else {
                root = "";
            }
        }
        return root;
    }

    /** The path of folder id, ending in a slash. */
    public static String getPath(int id) {
        return getRootPath() + File.separator + id + File.separator;
    }

    /** As {@link #getPath(int)}, creating the folder when it is missing. */
    public static String getDir(int id) {
        String path = getPath(id);
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return path;
    }
}
