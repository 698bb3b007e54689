package app.guard;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

/**
 * Helper of the update dialog listeners in kotlin/ and okio/, whose strings and control flow are
 * hidden. Nothing decodes here: the string helpers hand back their input or an empty string, and
 * the hidden state table is not rebuilt, so a state lookup fails (IllegalStateException) instead
 * of running the hidden flow. The listeners are created by nothing in the app.
 */
public final class AppUpdateUtils {
    public static int counter;
    public static int opaqueValue;
    public static int mode;
    public static int seed;
    public static int phase;

    private AppUpdateUtils() {
    }

    private static IllegalStateException notRebuilt() {
        return new IllegalStateException("the hidden update dialog flow is not rebuilt");
    }

    public static int stateOf(String key) {
        throw notRebuilt();
    }

    public static int stateFor(String key) {
        throw notRebuilt();
    }

    public static int toState(String key) {
        throw notRebuilt();
    }

    public static int nextStateFor(String key) {
        throw notRebuilt();
    }

    public static int probe() {
        return counter;
    }

    public static int count() {
        return mode;
    }

    /** Decodes nothing: the text is handed back as it is. */
    public static String decode(String encoded) {
        return encoded;
    }

    /** Decodes nothing: empty. */
    public static String decode(short[] table, int offset, int length, int key) {
        return "";
    }

    /** Decodes nothing: the key is handed back as it is. */
    public static String readPref(String encodedKey) {
        return encodedKey;
    }

    public static SharedPreferences getSharedPreferences(Context context, String name, int mode) {
        return context.getSharedPreferences(name, mode);
    }

    public static SharedPreferences prefsOf(Context context, String name, int mode) {
        return context.getSharedPreferences(name, mode);
    }

    public static SharedPreferences.Editor writeValue(SharedPreferences preferences) {
        return preferences.edit();
    }

    public static SharedPreferences.Editor putBoolean(SharedPreferences.Editor editor, String key, boolean value) {
        return editor.putBoolean(key, value);
    }

    public static void show(Toast toast) {
        toast.show();
    }

    public static void dismiss(Dialog dialog) {
        dialog.dismiss();
    }

    public static void dismissDialog(Dialog dialog) {
        dialog.dismiss();
    }
}
