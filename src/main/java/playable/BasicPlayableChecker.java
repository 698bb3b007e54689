package playable;

import cn.zenrevik.base.bean.Music;

/**
 * Basic mode plays only songs that every listener may stream without payment.
 */
public final class BasicPlayableChecker {

    private BasicPlayableChecker() {
    }

    public static boolean isPlayable(Music music) {
        return music != null && (music.canPlayFluent() || music.isFreeStreamable());
    }
}
