package cn.zenrevik.base.util;

/**
 * Brings the main process's settings in line with the other processes' at start. The settings
 * live in SharedPreferences files (PreferenceStore) that each process reads directly, so nothing
 * needs copying.
 */
public class ConfigSync {

    private static final ConfigSync instance = new ConfigSync();

    public static ConfigSync getInstance() {
        return instance;
    }

    public void sync() {
    }
}
