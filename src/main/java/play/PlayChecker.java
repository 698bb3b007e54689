package play;

import cn.zenrevik.base.bean.Music;

/**
 * Play checks that do not depend on the account.
 */
public final class PlayChecker {

    private PlayChecker() {
    }

    /** A song hidden from lists is not played. */
    public static boolean isFiltered(Music music) {
        return music == null || !music.visibleFlag;
    }

    /** This build grants no exemption, so a restricted device keeps its restricted rule. */
    public static boolean isExempt() {
        return false;
    }
}
