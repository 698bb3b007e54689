package vinyl;

/**
 * Told the collect state of an album (VinylManager.checkCollected's codes).
 */
public interface VinylCollectCallback extends PlaybackController {

    void onCollectState(int state);

    @Override
    default void onResult(int state) {
        onCollectState(state);
    }
}
