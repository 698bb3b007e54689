package audioeffect;

import logging.Logger;

/**
 * Stand-in for the car unit's own sound effect engine, which is not part of the app: it keeps
 * which effect is on and reports it in the log, so that the effect settings run. Effect 0 is the
 * unit's plain sound; choosing an effect turns the plain sound's stage off in favour of it:
 * disableEffectSetting() gives 3D surround (1), disableEffectMode() super bass (2) and
 * disableEffect() pure voice (3).
 */
public final class AudioEffectManager {
    private static final String TAG = "AudioEffectManager";
    private static final AudioEffectManager INSTANCE = new AudioEffectManager();

    private int effect = 0;

    private AudioEffectManager() {
    }

    public static AudioEffectManager getInstance() {
        return INSTANCE;
    }

    /** Sets the effect by its number; 0 goes back to the plain sound. */
    public void enableEffect(int effect) {
        this.effect = effect;
        Logger.info(TAG, "effect " + effect);
    }

    public void disableEffectSetting() {
        enableEffect(1);
    }

    public void disableEffectMode() {
        enableEffect(2);
    }

    public void disableEffect() {
        enableEffect(3);
    }
}
