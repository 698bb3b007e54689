package appobserver;

import app.player.SuperSoundListener;
import audioeffect.AudioEffectConfig;
import cn.zenrevik.mod.audioeffect.supersound.bean.KwSuperSoundItem;
import soundeffect.EffectConfig;

/**
 * Told, under the super sound key, when a car effect or a super sound effect is turned on or off.
 */
public abstract class SuperSoundObserver implements SuperSoundListener {

    public abstract void onEffectChanged(EffectConfig effectConfig, boolean selected);

    public abstract void onSuperSoundChanged(KwSuperSoundItem item, boolean selected);

    @Override
    public void onSuperSoundItemChanged(KwSuperSoundItem item, boolean selected) {
        onSuperSoundChanged(item, selected);
    }

    @Override
    public void onSuperSoundSelected(AudioEffectConfig config, boolean selected) {
        onEffectChanged(config, selected);
    }
}
