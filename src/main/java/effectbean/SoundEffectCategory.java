package effectbean;

import java.util.List;

import audioeffect.AudioEffectConfig;

/**
 * One group of the car effect list (a car brand, say) with its effects.
 */
public class SoundEffectCategory {
    private String title;
    private List<AudioEffectConfig> effects;

    public String getTitle() {
        return title;
    }

    public List<AudioEffectConfig> getEffects() {
        return effects;
    }
}
