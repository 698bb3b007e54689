package okio;

import android.content.DialogInterface;
import android.content.SharedPreferences;

/**
 * Helper of the update dialog listeners in kotlin/ and okio/, whose strings and control flow are
 * hidden. Nothing decodes here: the string helpers hand back their input or an empty string, and
 * the hidden state table is not rebuilt, so a state lookup fails (IllegalStateException) instead
 * of running the hidden flow. The listeners are created by nothing in the app.
 */
public final class UiAndIoHelpers {
    public static int ioStatus;

    private UiAndIoHelpers() {
    }

    private static IllegalStateException notRebuilt() {
        return new IllegalStateException("the hidden update dialog flow is not rebuilt");
    }

    public static int jumpTo(String key) {
        throw notRebuilt();
    }

    /** Decodes nothing: empty. */
    public static String keyOf(short[] table, int offset, int length, int key) {
        return "";
    }

    public static SharedPreferences.Editor getEditor(SharedPreferences preferences) {
        return preferences.edit();
    }

    public static SharedPreferences.Editor edit(SharedPreferences preferences) {
        return preferences.edit();
    }

    public static void dismissDialog(DialogInterface dialog) {
        dialog.dismiss();
    }
}
