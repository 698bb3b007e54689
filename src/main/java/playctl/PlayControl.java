package playctl;

import app.fm.PlayerInfo;

/**
 * The song player as the now-playing screen holds it; PlayControlImpl is the one.
 */
public interface PlayControl extends PlayerInfo {

    /** Where the try-listen part of the song starts, ms. */
    default int getTryStartTime() {
        return getStartPos();
    }

    /** Where the try-listen part of the song ends, ms. */
    default int getTryEndTime() {
        return getEndPos();
    }
}
