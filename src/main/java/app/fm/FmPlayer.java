package app.fm;

import cn.zenrevik.base.bean.fm.FMContent;
import cn.zenrevik.service.PlayDelegate;

/**
 * The FM player as the play controller and the FM screens drive it; every FM play control
 * (PlayControl) is one.
 */
public interface FmPlayer {

    FMContent getCurrentContent();

    boolean continuePlay();

    void pause();

    void stop();

    PlayDelegate.Status getStatus();

    /** Plays the station before the current one; false when there is none. */
    boolean playPre();

    /** Moves on to the next station of the list. */
    void onNext();

    default FMContent getCurrentFmContent() {
        return getCurrentContent();
    }

    default void resume() {
        continuePlay();
    }

    /** The FM player is set up when PlayControlProvider makes it, so nothing is left to prepare. */
    default void prepare() {
    }
}
