/*
 * Each getter and setter pair reads and writes one boolean under its own key in the "quality_anim"
 * section of PreferenceStore. Every getter defaults to false, so an animation counts as not yet
 * shown until its setter stores true.
 */
package device;

import prefs.PreferenceStore;

/**
 * Remembers, on this device, which quality introduction animations the play page has shown, so
 * each plays only once.
 */
public final class QualityAnimRecord {
    private static final String SECTION = "quality_anim";
    private static final QualityAnimRecord INSTANCE = new QualityAnimRecord();

    private QualityAnimRecord() {
    }

    public static QualityAnimRecord getInstance() {
        return INSTANCE;
    }

    public boolean isSuperSoundAnimShown() {
        return PreferenceStore.getBoolean(SECTION, "super_sound", false);
    }

    public void setSuperSoundAnimShown(boolean shown) {
        // Each getter and its setter must use the same key; if they differ, the stored flag is
        // never read and the animation plays every time.
        PreferenceStore.putBoolean(SECTION, "super_sound", shown, false);
    }

    public boolean isZp501AnimShown() {
        return PreferenceStore.getBoolean(SECTION, "zp501", false);
    }

    public void setZp501AnimShown(boolean shown) {
        PreferenceStore.putBoolean(SECTION, "zp501", shown, false);
    }

    public boolean isZpLyAnimShown() {
        return PreferenceStore.getBoolean(SECTION, "zply", false);
    }

    public void setZpLyAnimShown(boolean shown) {
        PreferenceStore.putBoolean(SECTION, "zply", shown, false);
    }

    public boolean isDbAnimShown() {
        return PreferenceStore.getBoolean(SECTION, "db", false);
    }

    public void setDbAnimShown(boolean shown) {
        PreferenceStore.putBoolean(SECTION, "db", shown, false);
    }
}
