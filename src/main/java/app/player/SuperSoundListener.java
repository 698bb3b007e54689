/*
 * Two selection callbacks, each with a selected flag: one for a KwSuperSoundItem, one for an
 * AudioEffectConfig.
 */
package app.player;

import cn.zenrevik.mod.audioeffect.supersound.bean.KwSuperSoundItem;
import audioeffect.AudioEffectConfig;
import app.listener.BaseListener;

public interface SuperSoundListener extends BaseListener {
    void onSuperSoundItemChanged(KwSuperSoundItem kwSuperSoundItem, boolean selected);

    void onSuperSoundSelected(AudioEffectConfig audioEffectConfig, boolean selected);
}
