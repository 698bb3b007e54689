package statlog;

/**
 * Event names of the play reports: how the user started playing.
 */
public final class PlayLogSource {

    private PlayLogSource() {
    }

    public static String playAllSource() {
        return "PLAY_ALL";
    }

    public static String playListItemSource() {
        return "PLAY_LIST_ITEM";
    }

    public static String playSingleSource() {
        return "PLAY_SINGLE";
    }
}
