/*
 * Every read goes through getString, which takes the raw value from getAll() as text, and the
 * typed getters then parse that text. Every typed write goes through put, which stores
 * value.toString() with putString. Files come from a cache keyed by the file name that
 * PreferenceConfig builds from the section. While AppContextHolder has no context, reads return
 * the default and writes return false. setConfig swaps the naming rule and empties the cache, so
 * later calls open files under the new names.
 */
package prefs;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

import pref.AppContextHolder;
import pref.PreferenceConfig;

/**
 * The app's settings store: one SharedPreferences file a section ("appconfig", "skin", ...; an
 * empty section is the default file). Values are kept as text, so a number written as an int reads
 * back as a long or a float too. The last argument of a write commits at once when true, else the
 * write is applied in the background.
 */
public class PreferenceStore {

    /**
     * Replaced only under the files lock, and file() reads it under the same lock, so a file name
     * and its cache entry always come from one config.
     */
    private static PreferenceConfig config = PreferenceConfig.getDefault();
    /**
     * Keyed by the full file name, not the section, so two sections that map to the same name
     * share one object.
     */
    private static final Map<String, SharedPreferences> files = new HashMap<>();

    public static void setConfig(PreferenceConfig preferenceConfig) {
        synchronized (files) {
            config = preferenceConfig;
            // Drops the objects cached under the old names; the next lookup reopens each file by
            // its new name.
            files.clear();
        }
    }

    private static SharedPreferences file(String section) {
        Context context = AppContextHolder.getContext();
        if (context == null) {
            return null;
        }
        synchronized (files) {
            String name = config.getFileName(section);
            SharedPreferences prefs = files.get(name);
            if (prefs == null) {
                // Each name is opened once and then reused. MODE_PRIVATE keeps the file to this
                // app.
                prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
                files.put(name, prefs);
            }
            return prefs;
        }
    }

    public static String getString(String section, String key, String def) {
        SharedPreferences prefs = file(section);
        if (prefs == null) {
            return def;
        }
        // getAll() returns whatever type was stored, so a value written as an int or boolean by
        // other code still reads back as its text. A missing key gives def.
        Object value = prefs.getAll().get(key);
        return value == null ? def : value.toString();
    }

    public static String getString(String key, String def) {
        return getString("", key, def);
    }

    public static String get(String section, String key, String def) {
        return getString(section, key, def);
    }

    public static int getInt(String section, String key, int def) {
        // Parses as a long and then narrows, so a stored value beyond int range wraps: 4294967297
        // reads as 1. Text such as "1.5" gives def.
        return (int) getLong(section, key, def);
    }

    public static int getInt(String key, int def) {
        return getInt("", key, def);
    }

    public static long getLong(String section, String key, long def) {
        String value = getString(section, key, null);
        if (value == null) {
            return def;
        }
        try {
            // The trim lets " 42 " parse. Text that is not a whole number, such as "1.5" or "abc",
            // returns def instead of throwing.
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static float getFloat(String section, String key, float def) {
        String value = getString(section, key, null);
        if (value == null) {
            return def;
        }
        try {
            // An int saved as "7" reads back here as 7.0f.
            return Float.parseFloat(value.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static boolean getBoolean(String section, String key, boolean def) {
        String value = getString(section, key, null);
        // Present text is true only when it is "true" in any case. Any other text, "1" included,
        // reads as false, not as def.
        return value == null ? def : Boolean.parseBoolean(value.trim());
    }

    public static boolean getBoolean(String key, boolean def) {
        return getBoolean("", key, def);
    }

    public static boolean putString(String section, String key, String value, boolean flush) {
        SharedPreferences prefs = file(section);
        if (prefs == null) {
            return false;
        }
        // A null value removes the key, so a later read returns the caller's default.
        SharedPreferences.Editor editor = value == null ? prefs.edit().remove(key) : prefs.edit().putString(key, value);
        if (flush) {
            // commit writes synchronously and returns whether the write succeeded. apply returns
            // at once, so the true below only means the write was queued.
            return editor.commit();
        }
        editor.apply();
        return true;
    }

    public static boolean put(String section, String key, Object value, boolean flush) {
        // Any object is stored as its toString text: true becomes "true" and 12L becomes "12",
        // which is why every getter parses text.
        return putString(section, key, value == null ? null : value.toString(), flush);
    }

    public static boolean setString(String section, String key, String value, boolean flush) {
        return putString(section, key, value, flush);
    }

    public static boolean saveString(String section, String key, String value, boolean flush) {
        return putString(section, key, value, flush);
    }

    /**
     * Boxes the int and stores its decimal text; the set, save, long, boolean and float variants
     * below all go the same way through put.
     */
    public static boolean putInt(String section, String key, int value, boolean flush) {
        return put(section, key, value, flush);
    }

    public static boolean setInt(String section, String key, int value, boolean flush) {
        return put(section, key, value, flush);
    }

    public static boolean putLong(String section, String key, long value, boolean flush) {
        return put(section, key, value, flush);
    }

    public static boolean setLong(String section, String key, long value, boolean flush) {
        return put(section, key, value, flush);
    }

    public static boolean saveLong(String section, String key, long value, boolean flush) {
        return put(section, key, value, flush);
    }

    public static boolean putBoolean(String section, String key, boolean value, boolean flush) {
        return put(section, key, value, flush);
    }

    public static boolean setBoolean(String section, String key, boolean value, boolean flush) {
        return put(section, key, value, flush);
    }

    public static boolean setFloat(String section, String key, float value, boolean flush) {
        return put(section, key, value, flush);
    }
}
