package vip;

import prefs.PreferenceStore;

/**
 * Which VIP the signed-in user holds. The answers are the flags kept in the "vip" preferences
 * (the downloader reads the same ones); billing is not rebuilt, so nothing grants them here and an
 * unknown user is no VIP.
 */
public final class VipHelper {

    private static final String SECTION = "vip";

    private VipHelper() {
    }

    public static boolean isSuperVip() {
        return PreferenceStore.getBoolean(SECTION, "key_is_super_vip", false);
    }

    public static boolean isCarVip() {
        return PreferenceStore.getBoolean(SECTION, "key_is_car_vip", false);
    }
}
