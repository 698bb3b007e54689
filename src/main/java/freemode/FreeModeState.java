package freemode;

import cn.zenrevik.commercialization.FreeModeType;

/**
 * The free-mode state last announced, for pages that open after the announcement.
 */
public final class FreeModeState {

    public static volatile FreeModeType currentType = FreeModeType.HIDDEN;
    public static volatile long remainSeconds;

    private FreeModeState() {
    }
}
