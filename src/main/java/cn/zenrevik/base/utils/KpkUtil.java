package cn.zenrevik.base.utils;

import prefs.PreferenceStore;

/**
 * Whether this install still counts as a clean ("kpk") build: true until the crash filter meets a
 * built-in marker and clears "key_isnew_kpk" (see BaseValnoNex). Read once a process.
 */
public final class KpkUtil {

    private static volatile Boolean kpk;

    private KpkUtil() {
    }

    public static void init() {
        kpk = PreferenceStore.getBoolean("appconfig", "key_isnew_kpk", true);
    }

    public static boolean isKpk() {
        if (kpk == null) {
            init();
        }
        return kpk;
    }
}
