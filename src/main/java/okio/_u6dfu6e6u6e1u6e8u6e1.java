package okio;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * Helper of the update dialog listeners in kotlin/ and okio/, whose strings and control flow are
 * hidden. Nothing decodes here: the string helpers hand back their input or an empty string, and
 * the hidden state table is not rebuilt, so a state lookup fails (IllegalStateException) instead
 * of running the hidden flow. The listeners are created by nothing in the app.
 */
public final class _u6dfu6e6u6e1u6e8u6e1 {
    public static int _ۣۡۦۡ;

    private _u6dfu6e6u6e1u6e8u6e1() {
    }

    private static IllegalStateException notRebuilt() {
        return new IllegalStateException("the hidden update dialog flow is not rebuilt");
    }

    public static int _ۣ۟ۡۨ۟(String key) {
        throw notRebuilt();
    }

    public static int _ۧ۟۟ۨ() {
        return _ۣۡۦۡ;
    }

    /** Decodes nothing: the text is handed back as it is. */
    public static String _۟ۤۨۦۦ(String encoded) {
        return encoded;
    }

    /** Decodes nothing: empty. */
    public static String _۟ۢۥۤۦ(short[] table, int offset, int length, int key) {
        return "";
    }

    public static void _ۣ۟ۤ(DialogInterface dialog) {
        dialog.dismiss();
    }

    public static void ۦۦ۠(Context context, Intent intent) {
        context.startActivity(intent);
    }

    public static SharedPreferences.Editor ۦ۠ۦۧ(SharedPreferences preferences) {
        return preferences.edit();
    }
}
