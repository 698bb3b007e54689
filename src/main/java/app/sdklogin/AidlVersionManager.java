/*
 * Keeps two AIDL SDK version values in the "appconfig" preference store: the version last seen and
 * the version to use. It also adjusts library version numbers according to the second value. Class
 * loading builds the single instance, and a static block then runs init. init records the current
 * version and compares it with the stored one; on a downgrade it writes -1 to the use-version key,
 * and getUseAidlSdkVersion maps -1 back to the default.
 */
package app.sdklogin;

import prefs.PreferenceStore;

public class AidlVersionManager {

    private static final AidlVersionManager instance = new AidlVersionManager();

    static {
        instance.init();
    }

    private boolean shouldReset() {
        return false;
    }

    public static AidlVersionManager getInstance() {
        return instance;
    }

    private int getCurrentSdkVersion() {
        return 1;
    }

    private boolean isLegacyAidl() {
        // A use-version of 0 is the only value treated as legacy. The default is 1, so legacy mode
        // needs 0 to have been stored explicitly.
        return getUseAidlSdkVersion() == 0;
    }

    public int getUseAidlSdkVersion() {
        int sdkVersion = PreferenceStore.getInt("appconfig", "key_use_aidl_sdk_version", getDefaultSdkVersion());
        // -1 is the reset marker written by onDowngrade. It is replaced by the default rather than
        // returned as is.
        if (sdkVersion == -1) {
            sdkVersion = getDefaultSdkVersion();
        }
        return sdkVersion;
    }

    public int adjustVersion(int libversion) {
        if (isLegacyAidl()) {
            // In legacy mode, versions from 4 up shift by one: 4 becomes 5 and 7 becomes 8, while
            // 3 stays 3.
            if (libversion >= 4) {
                return libversion + 1;
            }
            return libversion;
        } else {
            return libversion;
        }
    }

    private int getDefaultSdkVersion() {
        return 1;
    }

    protected void onUpgrade(int oldVersion, int newVersion) {
        if (shouldReset()) {
            setUseAidlSdkVersion(-1);
        }
    }

    protected void onDowngrade(int oldVersion, int newVersion) {
        setUseAidlSdkVersion(-1);
    }

    public void init() {
        int oldVersion = PreferenceStore.getInt("appconfig", "key_aidl_sdk_version", 0);
        int currentSdkVersion = getCurrentSdkVersion();
        // The current version is stored before the comparison, so the next start compares against
        // it and a reset fires only once per change.
        PreferenceStore.putInt("appconfig", "key_aidl_sdk_version", currentSdkVersion, false);
        if (oldVersion < currentSdkVersion) {
            onUpgrade(oldVersion, currentSdkVersion);
        } else if (oldVersion > currentSdkVersion) {
            onDowngrade(oldVersion, currentSdkVersion);
        }
    }

    public void setUseAidlSdkVersion(int version) {
        PreferenceStore.putInt("appconfig", "key_use_aidl_sdk_version", version, false);
    }
}
