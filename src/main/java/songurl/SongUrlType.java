package songurl;

/**
 * The "type" parameter of a song URL request: which kind of play link is asked for.
 */
public final class SongUrlType {
    private static final String CONVERT_URL = "convert_url";

    private SongUrlType() {
    }

    public static String getType() {
        return CONVERT_URL;
    }
}
