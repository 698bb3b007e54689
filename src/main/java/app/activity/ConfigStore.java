package app.activity;

import prefs.PreferenceStore;

/**
 * The user's switches for saving songs while they play (off until turned on) and for personalized
 * recommendations (on until turned off), kept in the appconfig store.
 */
public class ConfigStore {

    private static final String SECTION = "appconfig";
    private static final String KEY_DOWNLOAD_WHEN_LISTEN = "key_download_when_listen";
    private static final String KEY_RECOMMEND = "key_personalized_recommend";

    public static boolean isDownloadWhenListen() {
        return PreferenceStore.getBoolean(SECTION, KEY_DOWNLOAD_WHEN_LISTEN, false);
    }

    public static void setDownloadWhenListen(boolean on) {
        PreferenceStore.putBoolean(SECTION, KEY_DOWNLOAD_WHEN_LISTEN, on, false);
    }

    public static boolean isRecommendEnabled() {
        return PreferenceStore.getBoolean(SECTION, KEY_RECOMMEND, true);
    }

    public static void setRecommendEnabled(boolean on) {
        PreferenceStore.putBoolean(SECTION, KEY_RECOMMEND, on, false);
    }
}
