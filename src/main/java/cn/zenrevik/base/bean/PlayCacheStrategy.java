package cn.zenrevik.base.bean;

/**
 * The play cache strategy setting, stored as the ordinal. The first three match
 * CacheConcurrencyStrategy; TYPE_USER_FIRST (3) plays a cache only in the quality the user chose.
 */
public enum PlayCacheStrategy {
    TYPE_DEFAULT,
    TYPE_DOWNLOAD_FIRST,
    TYPE_LOCAL_FIRST,
    TYPE_USER_FIRST
}
