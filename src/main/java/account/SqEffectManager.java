package account;

import prefs.PreferenceStore;

/**
 * The SQ effect switch (high-quality sound), kept in the preferences; the screens that turn it on
 * or off set the matching quality themselves.
 */
public final class SqEffectManager {
    private static final SqEffectManager INSTANCE = new SqEffectManager();

    private SqEffectManager() {
    }

    public static SqEffectManager getInstance() {
        return INSTANCE;
    }

    public boolean isOpen() {
        return PreferenceStore.getBoolean("PlayQuality", "sq_effect", false);
    }

    public void open() {
        PreferenceStore.putBoolean("PlayQuality", "sq_effect", true, true);
    }

    public void close() {
        PreferenceStore.putBoolean("PlayQuality", "sq_effect", false, true);
    }
}
