package cn.zenrevik.commercialization;

/**
 * The ad positions of the pages, each with the id the ad service knows it by.
 */
public enum AdType {
    HOME_BANNER(1),
    HOME_POPUP(2),
    ZHEN_XUAN_POPUP(3),
    MINE_POPUP(4),
    VIP_BANNER(5),
    BILLBOARD_BANNER(6),
    LIB_VER_BANNER(7),
    RECOMMAND_VER_BANNER(8),
    SEARCH_AD(9),
    SEARCH_MUSIC_AD(10),
    SEARCH_ALBUM_BANNER(11);

    private final int code;

    AdType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public int getAdId() {
        return code;
    }

    public int getValue() {
        return code;
    }
}
