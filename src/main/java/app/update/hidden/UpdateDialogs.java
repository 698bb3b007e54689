package app.update.hidden;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.Toast;

/**
 * Helper of the update dialog listeners in kotlin/ and okio/, whose strings and control flow are
 * hidden. Nothing decodes here: the string helpers hand back their input or an empty string, and
 * the hidden state table is not rebuilt, so a state lookup fails (IllegalStateException) instead
 * of running the hidden flow. The listeners are created by nothing in the app.
 */
public final class UpdateDialogs {
    public static int opaqueValue;
    public static int counter;
    public static int value;
    public static int retries;
    public static int seed;

    private UpdateDialogs() {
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

    public static int initialState(String key) {
        throw notRebuilt();
    }

    public static int probe() {
        return counter;
    }

    public static int counter() {
        return counter;
    }

    public static int sign() {
        return value;
    }

    /** Decodes nothing: the text is handed back as it is. */
    public static String decrypt(String encoded) {
        return encoded;
    }

    /** Decodes nothing: the text is handed back as it is. */
    public static String decodeString(String encoded) {
        return encoded;
    }

    /** Decodes nothing: empty. */
    public static String decodeShorts(short[] table, int offset, int length, int key) {
        return "";
    }

    /** Decodes nothing: empty. */
    public static String keyOf(short[] table, int offset, int length, int key) {
        return "";
    }

    /** Decodes nothing: empty. */
    public static String copyOf(short[] table, int offset, int length, int key) {
        return "";
    }

    public static Uri parseUri(String text) {
        return Uri.parse(text);
    }

    public static Toast makeText(Context context, CharSequence text, int duration) {
        return Toast.makeText(context, text, duration);
    }

    public static SharedPreferences buildValue(Context context, String name, int mode) {
        return context.getSharedPreferences(name, mode);
    }

    public static boolean commitEditor(SharedPreferences.Editor editor) {
        return editor.commit();
    }

    public static boolean commit(SharedPreferences.Editor editor) {
        return editor.commit();
    }

    public static void apply(SharedPreferences.Editor editor) {
        editor.apply();
    }
}
