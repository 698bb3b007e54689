package playctrl;

import cn.zenrevik.mod.audioeffect.EqualizerItem;
import cn.zenrevik.service.effect.IEffectBean;

/**
 * The sound effect settings of a player that has an effect engine. The enable, bass, treble, band
 * and balance settings need the car unit's engine; a controller without one keeps the defaults
 * below, which leave the sound as it is.
 */
public interface EffectController {
    void setEffect(IEffectBean effect);

    void setEqualizerEnabled(boolean enabled);

    void setEqualizerBand(short band);

    void setEqualizerBandLevel(short level);

    void setEqualizerPreset(int preset);

    void setVirtualizerMode(int mode);

    void setEqualizerItem(EqualizerItem item);

    default void setEnabled(boolean enabled) {
    }

    default void setBassLevel(short level) {
    }

    default void setTrebleLevel(short level) {
    }

    default void enableBand(int band) {
    }

    default void disableBand(int band) {
    }

    default void setVolume(int volumeRight, int volumeLeft) {
    }
}
