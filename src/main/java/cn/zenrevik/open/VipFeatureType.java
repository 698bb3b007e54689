package cn.zenrevik.open;

/**
 * The VIP features whose right the VIP service checks.
 */
public enum VipFeatureType {
    PLAYER_EFFECT,
    SUPER_SOUND_EFFECT,
    RELAX
}
