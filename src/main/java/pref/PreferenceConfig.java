package pref;

/**
 * How PreferenceStore names its files: one SharedPreferences file a section, under a common
 * prefix.
 */
public class PreferenceConfig {

    private final String prefix;

    public PreferenceConfig(String prefix) {
        this.prefix = prefix;
    }

    public static PreferenceConfig getDefault() {
        return new PreferenceConfig("kwmusic");
    }

    public String getFileName(String section) {
        return section == null || section.isEmpty() ? prefix : prefix + "_" + section;
    }
}
