package cn.zenrevik.unkeep.base.bean;

/**
 * Which songs of the play cache a caller asks for.
 */
public enum PlayCacheType {
    /** Songs cached from plays that were free for the current user. */
    TYPE_FREE_WITH_USER
}
