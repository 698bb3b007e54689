package effectstate;

import cn.zenrevik.mod.audioeffect.EqualizerItem;

/**
 * The effect settings last handed to the player: bass and treble levels, equalizer and balance.
 */
public class EffectState {
    public int bassLevel;
    public int trebleLevel;
    public EqualizerItem equalizerItem;
    public int volumeRight;
    public int volumeLeft;
}
