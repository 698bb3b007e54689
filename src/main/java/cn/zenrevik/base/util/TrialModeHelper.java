package cn.zenrevik.base.util;

/**
 * The trial mode of the song player: on while a special-source song (one played as a trial) is the
 * current song, off otherwise or once its trial points are used up.
 */
public final class TrialModeHelper {
    private static final TrialModeHelper INSTANCE = new TrialModeHelper();

    private volatile boolean enabled;

    private TrialModeHelper() {
    }

    public static TrialModeHelper getInstance() {
        return INSTANCE;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void enableTrial() {
        enabled = true;
    }

    public void disableTrial() {
        enabled = false;
    }

    public void disable() {
        disableTrial();
    }
}
