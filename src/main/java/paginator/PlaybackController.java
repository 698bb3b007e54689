package paginator;

/**
 * Loads the playing song list page by page while it plays.
 */
public interface PlaybackController {

    /** Starts paging the playing list as the config describes. */
    void start(PlaylistConfig config);

    void stop();

    /** Starts again from the config stored before the app was closed. */
    void restore();

    void recycle();

    void release();
}
