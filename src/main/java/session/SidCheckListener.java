package session;

/**
 * Hears whether playback may go on after an invalid session was reported.
 */
public interface SidCheckListener {
    void onResult(boolean canContinue);
}
