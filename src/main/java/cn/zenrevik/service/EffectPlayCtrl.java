/*
 * Adds audio-effect control on top of the player held by AbsPlayCtrl. Each setter forwards to that
 * player and skips the call when there is no player. The equalizer and virtualizer setters also
 * skip when the player does not implement EffectController. The last effect bean is kept so that
 * reapplyEffect can push it again.
 */
package cn.zenrevik.service;

import logging.Logger;
import cn.zenrevik.mod.audioeffect.EqualizerItem;
import cn.zenrevik.service.effect.IEffectBean;
import playctrl.EffectController;

public abstract class EffectPlayCtrl extends AbsPlayCtrl implements EffectController {
    /**
     * Holds the last effect passed to setEffect, kept even if no player existed when it was set.
     */
    private IEffectBean currentEffect;

    public EffectPlayCtrl(int thread) {
        super(thread);
    }

    @Override
    public void setEffect(IEffectBean effect) {
        currentEffect = effect;
        // Passes false because setEffectBean is called on the player itself, so only a null player
        // stops the call.
        if (checkEffectSupported(false)) return;
        player.setEffectBean(effect);
    }

    @Override
    public void setEqualizerEnabled(boolean enabled) {
        if (checkEffectSupported(true)) return;
        ((EffectController) player).setEqualizerEnabled(enabled);
    }

    @Override
    public void setEqualizerBand(short band) {
        if (checkEffectSupported(true)) return;
        ((EffectController) player).setEqualizerBand(band);
    }

    @Override
    public void setEqualizerBandLevel(short value) {
        if (checkEffectSupported(true)) return;
        ((EffectController) player).setEqualizerBandLevel(value);
    }

    @Override
    public void setEqualizerPreset(int value) {
        if (checkEffectSupported(true)) return;
        ((EffectController) player).setEqualizerPreset(value);
    }

    @Override
    public void setVirtualizerMode(int mode) {
        if (checkEffectSupported(true)) return;
        ((EffectController) player).setVirtualizerMode(mode);
    }

    @Override
    public void setEqualizerItem(EqualizerItem item) {
        if (checkEffectSupported(true)) return;
        ((EffectController) player).setEqualizerItem(item);
    }

    /**
     * Returns true when the caller must skip: either the player is null, or effectSupport is
     * requested and the player is not an EffectController.
     */
    private boolean checkEffectSupported(boolean effectSupport) {
        if (player == null) {
            Logger.debug("EffectPlayCtrl", "player is null");
            return true;
        }
        if (effectSupport && !(player instanceof EffectController)) {
            Logger.info("EffectPlayCtrl", "暂不支持此方法");
            return true;
        }
        return false;
    }

    /**
     * Does nothing when setEffect was never called.
     */
    protected void reapplyEffect() {
        Logger.info("EffectPlayCtrl", "reSetEffect: " + currentEffect);
        if (currentEffect != null) {
            setEffect(currentEffect);
        }
    }
}
