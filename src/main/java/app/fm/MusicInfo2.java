package app.fm;

/**
 * The song a player state's cover and local file belong to.
 */
public interface MusicInfo2 {
    /** The song's rid. */
    long getRid();
}
