package cn.zenrevik.mod.ad.base;

/**
 * The ad sources of the launch screen.
 */
public enum AdType {
    KwSplash,
    TencentSplash,
    TencentAudio
}
