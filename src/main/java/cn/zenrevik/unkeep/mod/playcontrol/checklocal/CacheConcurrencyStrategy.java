package cn.zenrevik.unkeep.mod.playcontrol.checklocal;

/**
 * Which copy a play prefers when a finished download or cache exists beside the network. The
 * player's cache strategy setting holds the ordinal (PlayCacheStrategy names the same values).
 */
public enum CacheConcurrencyStrategy {
    DEFAULT,
    DOWNLOAD_FIRST,
    LOCAL_FIRST
}
