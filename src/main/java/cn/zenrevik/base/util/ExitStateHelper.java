package cn.zenrevik.base.util;

import prefs.PreferenceStore;

/** Records at exit that the app was closed by the user rather than stopped by a crash. */
public final class ExitStateHelper {

    public static final ExitStateHelper INSTANCE = new ExitStateHelper();

    private static final int STATE_USER_EXIT = 1;

    private ExitStateHelper() {
    }

    public int getState() {
        return STATE_USER_EXIT;
    }

    public void saveState(int state) {
        PreferenceStore.putInt("appconfig", "key_exit_state", state, true);
    }
}
