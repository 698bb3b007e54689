package cn.zenrevik.base.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import pref.AppContextHolder;

/** Loads native libraries once each; a library that is missing is logged, not thrown. */
public final class NativeLibLoader {

    private static final String TAG = "NativeLibLoader";
    private static final Set<String> LOADED = new HashSet<>();

    private NativeLibLoader() {
    }

    /** Loads lib{name}.so; true when it is loaded now or was before. */
    public static synchronized boolean load(String name) {
        if (LOADED.contains(name)) {
            return true;
        }
        try {
            System.loadLibrary(name);
            LOADED.add(name);
            return true;
        } catch (Throwable e) {
            Log.e(TAG, "load " + name + " failed", e);
            return false;
        }
    }

    public static boolean loadLibrary(String name) {
        return load(name);
    }

    /** Loads every library that the app ships in its native library directory. */
    public static void loadAll() {
        Context context = AppContextHolder.getContext();
        if (context == null || context.getApplicationInfo().nativeLibraryDir == null) {
            return;
        }
        File[] files = new File(context.getApplicationInfo().nativeLibraryDir).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String fileName = file.getName();
            if (fileName.startsWith("lib") && fileName.endsWith(".so")) {
                load(fileName.substring(3, fileName.length() - 3));
            }
        }
    }
}
