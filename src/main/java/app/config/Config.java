package app.config;

/**
 * The app's configuration values (Services.getConfig).
 */
public interface Config {

    boolean getBoolean(String key, boolean def);

    int getInt(String key, int def);

    /**
     * True when at least interval ms have passed since the last true answer for this key (or there
     * was none), which then counts from now.
     */
    boolean isIntervalPassed(String key, long interval);
}
