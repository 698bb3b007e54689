package cn.zenrevik.mod.audioeffect;

/**
 * An equalizer setting that the effect calls hand on to the player's effect engine.
 */
public class EqualizerItem {
}
