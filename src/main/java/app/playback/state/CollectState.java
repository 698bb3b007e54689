package app.playback.state;

/**
 * Whether an item is in the user's collection, as the server states it: "未收藏" when it is not,
 * any other text when it is.
 */
public class CollectState {

    public static final String COLLECTED = "已收藏";
    public static final String NOT_COLLECTED = "未收藏";

    private final String status;

    public CollectState(String status) {
        this.status = status;
    }

    public static CollectState of(boolean collected) {
        return new CollectState(collected ? COLLECTED : NOT_COLLECTED);
    }

    public String getStatus() {
        return status;
    }

    public String getName() {
        return status;
    }

    public String getState() {
        return status;
    }

    public boolean isCollected() {
        return !NOT_COLLECTED.equals(status);
    }
}
