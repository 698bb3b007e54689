/*
 * Adds audio-effect control to the play manager, forwarding each setting to the current PlayCtrl
 * only when it supports effects. Bass, treble, equalizer and voice-balance values are also kept in
 * eqParams, and the band mask in bandEnabled. After each usePlayCtrl, the current effect from
 * PlayerManager is re-applied so that a newly created PlayCtrl gets it.
 */
package playback;

import android.text.TextUtils;

import androidx.core.util.Consumer;

import logging.Logger;

import account.PlayerManager;

import cn.zenrevik.mod.audioeffect.EqualizerItem;
import cn.zenrevik.service.EffectPlayCtrl;
import cn.zenrevik.service.effect.IEffectBean;

import effectstate.EffectState;

import playctrl.EffectController;
import playctrl.PlayCtrl;

abstract class EffectPlayManager extends AbsPlayManager implements EffectControl {

    /**
     * Last values passed to the effect setters, written only when the PlayCtrl supports effects.
     */
    private EffectState eqParams = new EffectState();
    /**
     * One flag per band, matching the 7-character mask; setBandSwitch does not update it.
     */
    private boolean[] bandEnabled = new boolean[7];

    private int carEffect = 0;
    private int defaultLevel = 80;
    private int effectMode = 0;

    private static void applyEffect(IEffectBean effect, EffectController controller) {
        Logger.info("EffectPlayManager", "[setEffect] pre set setEffect: " + effect);
        controller.setEffect(effect);
    }

    /**
     * Reads playCtrl once into a local so that the checks and the call use the same object; the
     * consumer runs only for an EffectPlayCtrl.
     */
    private void runOnPlayCtrl(Consumer<EffectController> onValid) {
        if (onValid == null) {
            Logger.debug("EffectPlayManager", "[runOnPlayCtrlValid] onValid is null");
            return;
        }
        PlayCtrl playCtrl = this.playCtrl;
        if (playCtrl == null) {
            Logger.debug("EffectPlayManager", "[runOnPlayCtrlValid] currentPlayCtrl is null");
            return;
        }
        if (!(playCtrl instanceof EffectPlayCtrl)) {
            Logger.info("EffectPlayManager", "[runOnPlayCtrlValid] 暂不支持此方法");
            return;
        }
        onValid.accept((EffectController) playCtrl);
    }

    private EffectController getEffectPlayCtrl() {
        return (EffectController) this.playCtrl;
    }

    /**
     * @param tipUnsupported 如果设置为true,则 playCtrl 不存在或playCtrl不支持均占不支持
     * @return 如果是true就意味着不支持。 false反之
     */
    private boolean checkEffectSupported(boolean tipUnsupported) {
        PlayCtrl playCtrl = this.playCtrl;

        if (playCtrl == null) {
            Logger.debug("EffectPlayManager", "currentPlayCtrl is null");
            return true;
        }
        // With tipUnsupported false, only a missing PlayCtrl counts as unsupported; every caller
        // here passes true.
        if (tipUnsupported && !(playCtrl instanceof EffectPlayCtrl)) {
            Logger.info("EffectPlayManager", "暂不支持此方法");
            return true;
        }

        return false;
    }

    /**
     * 设置音效
     *
     * @param effect 音效对象
     */
    @Override
    public int setEffect(IEffectBean effect) {
        // Returns 0 whether or not the effect was applied.
        runOnPlayCtrl(controller -> applyEffect(effect, controller));
        return 0;
    }

    /**
     * 设置效果是否有效
     *
     * @param enabled true 效果有效，false 效果无效
     */
    @Override
    public void setEnabled(boolean enabled) {
        if (checkEffectSupported(true)) {
            return;
        }
        getEffectPlayCtrl().setEnabled(enabled);
    }

    @Override
    public void setBassLevel(int level) {
        if (checkEffectSupported(true)) {
            return;
        }
        eqParams.bassLevel = level;
        // The level is narrowed to short, so values outside the short range wrap.
        getEffectPlayCtrl().setBassLevel((short) level);
    }

    @Override
    public void setTrebleLevel(int level) {
        if (checkEffectSupported(true)) {
            return;
        }
        eqParams.trebleLevel = level;
        getEffectPlayCtrl().setTrebleLevel((short) level);
    }

    @Override
    public void setSurround(int value) {
    }

    @Override
    public void setBandMask(String bandMask) {
        if (checkEffectSupported(true)) {
            return;
        }
        // A null, empty or wrong-length mask clears the flags without changing the controller's
        // bands.
        if (TextUtils.isEmpty(bandMask) || bandMask.length() != 7) {
            for (int i = 0; i < 7; i++) {
                bandEnabled[i] = false;
            }
            return;
        }
        // Character '1' (code 49) enables a band and any other character disables it, so "1010000"
        // enables bands 0 and 2 and disables bands 1 and 3 to 6.
        for (int i = 0; i < 7; i++) {
            bandEnabled[i] = (char) 49 == bandMask.charAt(i);
            if (bandEnabled[i]) {
                getEffectPlayCtrl().enableBand(i);
            } else {
                getEffectPlayCtrl().disableBand(i);
            }
        }
    }

    @Override
    public void setEqualizerItem(EqualizerItem equalizerItem) {
        if (checkEffectSupported(true)) {
            return;
        }
        eqParams.equalizerItem = equalizerItem;
        getEffectPlayCtrl().setEqualizerItem(equalizerItem);
    }

    /**
     * 目前不支持
     */
    @Override
    public void setLoudness(boolean value) {
        checkEffectSupported(true);
    }

    @Override
    public void setBandSwitch(int band, boolean enabled) {
        if (checkEffectSupported(true)) {
            return;
        }
        if (enabled) {
            getEffectPlayCtrl().enableBand(band);
        } else {
            getEffectPlayCtrl().disableBand(band);
        }
    }

    /**
     * Unlike the base version, this needs an effect-capable PlayCtrl and records both sides in
     * eqParams.
     */
    @Override
    public void setVoiceBalance(int volumeRight, int volumeLeft) {
        if (checkEffectSupported(true)) {
            return;
        }
        eqParams.volumeRight = volumeRight;
        eqParams.volumeLeft = volumeLeft;
        getEffectPlayCtrl().setVolume(volumeRight, volumeLeft);
    }

    @Override
    protected void usePlayCtrl() {
        super.usePlayCtrl();
        Logger.info("EffectPlayManager", "usePlayCtrl setCarEffect:" + carEffect);
        // Re-applies the current effect so that a rebuilt PlayCtrl does not start without it.
        setEffect(PlayerManager.getInstance().getCurrentEffect());
    }

}
