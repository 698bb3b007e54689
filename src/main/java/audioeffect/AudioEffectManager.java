package audioeffect;

import logging.Logger;

/**
 * Stand-in for the car unit's own sound effect engine (3D surround, bass, voice), which is not
 * part of the app: it keeps which effect mode is on, so that the effect settings run. Mode -1 is
 * none.
 */
public final class AudioEffectManager {
    private static final String TAG = "AudioEffectManager";
    private static final AudioEffectManager INSTANCE = new AudioEffectManager();

    private int mode = -1;

    private AudioEffectManager() {
    }

    public static AudioEffectManager getInstance() {
        return INSTANCE;
    }

    public void enableEffect(int mode) {
        this.mode = mode;
        Logger.info(TAG, "enableEffect mode:" + mode);
    }

    public void disableEffect() {
        disable("effect");
    }

    public void disableEffectMode() {
        disable("mode");
    }

    public void disableEffectSetting() {
        disable("setting");
    }

    private void disable(String what) {
        mode = -1;
        Logger.info(TAG, "disable " + what);
    }
}
