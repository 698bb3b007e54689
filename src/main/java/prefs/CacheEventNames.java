package prefs;

/**
 * Statistics actions of the play-cache dialog.
 */
public final class CacheEventNames {

    private CacheEventNames() {
    }

    /** The user closed the dialog without playing. */
    public static String cancelEvent() {
        return "PLAY_CACHE_CANCEL";
    }

    /** The user played the cached songs. */
    public static String playEvent() {
        return "PLAY_CACHE_PLAY";
    }
}
