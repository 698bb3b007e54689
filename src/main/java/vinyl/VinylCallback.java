package vinyl;

/**
 * The outcome of a vinyl collect operation, by VinylManager's codes (1 not logged in, 2 no network,
 * 3 collected, 4 not collected, 5 collected now, 6 uncollected or failed, 7 no album).
 */
public interface VinylCallback {
    void onResult(int state);
}
