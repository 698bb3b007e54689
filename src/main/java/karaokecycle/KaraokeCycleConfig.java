package karaokecycle;

import prefs.PreferenceStore;

/**
 * The karaoke trial's time at the start of the current cycle and the time used when it was last
 * stopped (ms), kept in the preferences so that a cycle trial goes on after a restart.
 */
public final class KaraokeCycleConfig {
    public static final KaraokeCycleConfig INSTANCE = new KaraokeCycleConfig();
    private static final String SECTION = "karaoke";

    private KaraokeCycleConfig() {
    }

    public int getCycleStartTime() {
        return PreferenceStore.getInt(SECTION, "cycle_start", 0);
    }

    public int getCycleEndTime() {
        return PreferenceStore.getInt(SECTION, "cycle_end", 0);
    }

    public void setCycle(int startTime, int endTime) {
        PreferenceStore.putInt(SECTION, "cycle_start", startTime, false);
        PreferenceStore.putInt(SECTION, "cycle_end", endTime, true);
    }
}
