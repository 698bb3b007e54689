/*
 * Defines the player callback contract together with two enums: ErrorCode for the outcome of a
 * playback attempt and Status for the player state. Both are identified by position, and the
 * numbers in their comments give the ordinal of each value.
 */
package cn.zenrevik.service;

import callbacks.PlayerCallback;

public interface PlayDelegate extends PlayerCallback {

    /**
     * Values are mapped from integers by ordinal, so inserting or reordering entries shifts every
     * code after the change.
     */
    enum ErrorCode
    {
        SUCCESS, /* 0 */
        NETWORK_ERROR, /* 1 */ /* 网络不稳定,播放失败 . */
        NETWORK_ERROR_BEGIN, /* 2 */
        NETWORK_ERROR_OOT_START, /* 3 */
        NETWORK_ERROR_OOT_BUFFER, /* 4 */
        NETWORK_ERROR_ANTISTEALING, /* 5 */
        NETWORK_ERROR_DOWNERR, /* 6 */
        NETWORK_ERROR_END, /* 7 */
        DECODE_FAILE, /* 8 */ /* Decode Fail */
        FILENOTEXIST, /* 9 */
        NO_DECODER, /* 10 */
        NO_HTTP_URL, /* 11 */
        IO_ERROR, /* 12 */
        NO_SDCARD, /* 13 */ /* SD card not exist */
        NO_SPACE, /* 14 */ /* no space in exception */
        FETCH_SOURCE_FAILD, /* 15 */
        OTHERDOWNERR, /* 16 */
        NO_NETWORK, /* 17 */ /* 没有网络 */
        ERROR_SECURITY, /* 18 */ /* 由于安全限制，使得当前操作不成功 */
        ERROR_EXCEPTION, /* 19 */ /* 播放异常 */
        UNKNOWN, /* 20 */
        ONLYWIFI, /* 21 */ /* 只允许wifi下错误 */
        DOWNWHENPLAY, /* 22 */
        SERVICEREST, /* 23 */ /* 后台servie销毁，重建 */
        NOCOPYRIGHT, /* 24 */ /* 对不起，由于版权原因未能播放 */
        FETCH_VIPINFO_FAILED, /* 25 */ /* 获取VIP信息失败 */
        PLAYER_ERROR, /* 26 */
        PLAYER_NOT_CONNECTED, /* 27 */
        ERROR_INVALID, /* 28 */
        NOT_ENOUGH, /* 29 */
        LIMIT_SPACE_DOWNERR, /* 30 */
        NEED_VIP, /* 31 */ /* 需要VIP */
        NEED_SING_SONG, /* 32 */
        NEED_ALBUM, /* 33 */
        NO_COPYRIGHT_LOCATION, /* 34 */
        VINYL_NEED_LOGIN, /* 35 */
        NETWORK_ERROR_CHARGE, /* 36 */
        PROXY_PORT_MISS, /* 37 */
        NEED_TS_VIP, /* 38 */
        NO_POINT, /* 39 */
        RID_ILLEGAL, /* 40 */
        NO_CACHE_EKEY, /* 41 */
        FORMAT_NULL, /* 42 */
        NEED_SUPER_VIP, /* 43 */
        NEED_LOGIN, /* 44 */
        CHARGE_TIMEOUT, /* 45 */
        CHARGE_DATA_ERROR, /* 46 */
        CHECK_TOKEN_FAILED, /* 47 */
        OVERSEAS_NOCOPYRIGHT, /* 48 */ /* 海外没版权 */
        ANTISTEAL_DISABLEPLAYED, /* 49 */
        CHECK_INVALID_SID, /* 50 */
        NO_LICENCE, /* 51 */
        PORT_ERROR, /* 52 */
        NO_RESOURCE, /* 53 */
        INTERCEPT_BY_USER; /* 54 */

        /**
         * Indexes values() directly: 0 gives SUCCESS and 24 gives NOCOPYRIGHT; a negative index or
         * any value from 55 up throws ArrayIndexOutOfBoundsException.
         */
        public static ErrorCode fromIndex(int i)
        {
            return values()[i];
        }
    }

    /**
     * Ordinals run from 0 for INIT to 4 for STOP, as the inline comments show.
     */
    enum Status {
        INIT, /* 0 */
        PLAYING, /* 1 */
        BUFFERING, /* 2 */
        PAUSE, /* 3 */
        STOP; /* 4 */
    }
}
