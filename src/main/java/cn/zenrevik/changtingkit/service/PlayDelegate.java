package cn.zenrevik.changtingkit.service;

/**
 * The audiobook player's results, as its observers and the chapter download are told them.
 */
public interface PlayDelegate {

    enum ErrorCode {
        SUCCESS,
        NETWORK_ERROR,
        NETWORK_ERROR_OOT_START,
        NETWORK_ERROR_OOT_BUFFER,
        NETWORK_ERROR_ANTISTEALING,
        NETWORK_ERROR_DOWNERR,
        FILENOTEXIST,
        DECODE_FAILE,
        NO_DECODER,
        NO_HTTP_URL,
        NO_SDCARD,
        NO_SPACE,
        IO_ERROR,
        OTHERDOWNERR,
        ONLYWIFI,
        DOWNWHENPLAY,
        NO_NETWORK,
        UNKNOWN,
        PLAYER_ERROR,
        PLAYER_NOT_CONNECTED,
        NOCOPYRIGHT,
        /** The chapter needs the book VIP. */
        VIP,
        SONG_VIP,
        ALBUM_VIP,
        /** The chapter must be bought. */
        SONG,
        /** The book must be bought. */
        ALBUM,
        USER_NOT_LOGIN
    }
}
