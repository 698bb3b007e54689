/*
 * Audio-effect settings that a play manager applies to its player; EffectPlayManager implements
 * them and skips players without effect support.
 */
package playback;

import cn.zenrevik.mod.audioeffect.EqualizerItem;
import cn.zenrevik.service.effect.IEffectBean;

public interface EffectControl {

	int setEffect(IEffectBean effect);

	void setEnabled(boolean enabled);

	void setBassLevel(int level);

	void setTrebleLevel(int level);

	void setSurround(int level);

	void setBandMask(String bandMask);

	void setEqualizerItem(EqualizerItem equalizerItem);

	void setLoudness(boolean value);

	void setBandSwitch(int band, boolean enabled);
}
