package cn.zenrevik.base.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import pref.AppContextHolder;

/**
 * The mounted storages music can be on: the shared storage and the removable volumes (SD cards,
 * USB drives). The list is read once and kept until storageCached is cleared, as a mount or
 * unmount broadcast does.
 */
public final class StorageUtils {

    public static volatile boolean storageCached = false;
    private static List<File> storages = new ArrayList<>();

    private StorageUtils() {
    }

    public static synchronized List<File> getStorageDirs() {
        if (!storageCached) {
            storages = readStorageDirs();
            storageCached = true;
        }
        return new ArrayList<>(storages);
    }

    private static List<File> readStorageDirs() {
        List<File> dirs = new ArrayList<>();
        File primary = Environment.getExternalStorageDirectory();
        if (primary != null && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dirs.add(primary);
        }
        Context context = AppContextHolder.getContext();
        StorageManager manager = context == null ? null
                : (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        if (manager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            for (StorageVolume volume : manager.getStorageVolumes()) {
                File dir = volume.getDirectory();
                if (dir != null && Environment.MEDIA_MOUNTED.equals(volume.getState()) && !dirs.contains(dir)) {
                    dirs.add(dir);
                }
            }
        }
        return dirs;
    }
}
