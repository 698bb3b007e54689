package app.playback.check;

import cn.zenrevik.base.bean.Music;

/**
 * A way of finding the local file a song is played from (a download or a play cache), written into
 * the song's filePath.
 */
public abstract class LocalCheckStrategy {

    /** The strategy's name in logs. */
    public String getName() {
        return getClass().getSimpleName();
    }

    public String getStrategyName() {
        return getName();
    }

    /** The log tag of the strategy. */
    public String getTag() {
        return "LocalCheck_" + getStrategyName();
    }

    public String logTag() {
        return getTag();
    }

    /** Looks for the song's local file; hasFreeTime tells that the user may play trial files. */
    public abstract void checkLocalFile(Music music, boolean hasFreeTime);
}
