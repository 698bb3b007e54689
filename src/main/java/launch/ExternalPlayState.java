package launch;

/**
 * Whether another app has taken over playback through this one; nothing does in the plain build.
 */
public class ExternalPlayState {

    public static final ExternalPlayState INSTANCE = new ExternalPlayState();

    public boolean isActive() {
        return false;
    }
}
