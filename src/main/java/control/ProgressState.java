package control;

/**
 * Progress shared between the player state and the progress views: the offset, as a fraction of
 * the duration, that a drag moved the shown progress away from the play position.
 */
public final class ProgressState {
    public static float offset;

    private ProgressState() {
    }
}
