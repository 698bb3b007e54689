package support.hidden;

import android.net.Uri;

/**
 * Reads the update link of the update dialog listener F as a Uri; seed is one of the values its
 * hidden string lookups mix in.
 */
public final class UriSupport {
    public static int seed;

    private UriSupport() {
    }

    public static Uri toUri(String link) {
        return Uri.parse(link);
    }
}
