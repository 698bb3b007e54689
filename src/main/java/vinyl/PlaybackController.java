package vinyl;

/**
 * Told the state of a vinyl album's collection: 1 not signed in, 2 no network, 3 collected, 4 not
 * collected (from the cached list), 5 collected, 6 not collected (from the server).
 */
public interface PlaybackController {
    void onResult(int state);
}
