package cn.zenrevik.unkeep.base.bean;

/**
 * Where a play request came from. The code is what play calls pass around as an int; codes 1 to 7
 * are the fixed sources and anything else counts as OTHER.
 */
public enum PlayFrom {
    AUTOPLAY(1),
    TOUCHSCREEN(2),
    EXTERNALOPERATIONS(3),
    FANGCONTROL(4),
    REARSCREEN(5),
    H5(6),
    VOICE(7),
    OTHER(8);

    private final int code;

    PlayFrom(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public int getValue() {
        return code;
    }
}
