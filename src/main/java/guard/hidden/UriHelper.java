package guard.hidden;

import android.net.Uri;

/**
 * Reads the update link of UpdateDialogListener2 as a Uri.
 */
public final class UriHelper {
    private UriHelper() {
    }

    public static Uri parseUri(String link) {
        return Uri.parse(link);
    }
}
