package model;

import cn.zenrevik.mod.audioeffect.supersound.bean.KwSuperSoundItem;

/**
 * A super sound effect as the galaxy page lists it: the effect and its shown name.
 */
public class SoundEffectItem {
    public KwSuperSoundItem soundItem;
    public String name;
}
