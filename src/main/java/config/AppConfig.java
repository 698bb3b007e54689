package config;

/**
 * The features of this build of the app. The plain build's are fixed, so load has nothing to read.
 */
public class AppConfig {

    public static final AppConfig INSTANCE = new AppConfig();

    public void load() {
    }

    public boolean isVinylEnabled() {
        return true;
    }

    public boolean isSoundEffectEnabled() {
        return true;
    }

    /** Songs that need VIP may be played as a trial. */
    public boolean isAuditionEnabled() {
        return true;
    }

    /** The content policy lets the app play songs of any type but those it excludes by type. */
    public boolean isPolicyAllowed() {
        return true;
    }
}
