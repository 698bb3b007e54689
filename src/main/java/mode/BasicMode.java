package mode;

import prefs.PreferenceStore;

/**
 * Basic mode: the reduced app for users who have not agreed to the privacy policy. It stays on
 * across starts until the policy is agreed to.
 */
public class BasicMode {

    public static final BasicMode INSTANCE = new BasicMode();

    private static final String KEY = "key_basic_mode";

    public boolean isEnabled() {
        return PreferenceStore.getBoolean("appconfig", KEY, false);
    }

    public void setEnabled(boolean enabled) {
        PreferenceStore.putBoolean("appconfig", KEY, enabled, true);
    }
}
