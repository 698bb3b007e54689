/*
 * Sends preference requests whose name contains the fixed SDK string to an MMKV-backed
 * SharedPreferences. Every other name, and any failure while opening MMKV, goes to the normal
 * ContextWrapper lookup. MmkvPreferences is both the preferences object and its editor, so each
 * put, remove and clear writes to MMKV as soon as it is called. Keys are stored with an "@" plus
 * type-name suffix. apply and commit only request an asynchronous sync. Reads must use the same
 * type as the write, because each type has its own stored key.
 */
package app.context;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import logging.Logger;

import com.tencent.mmkv.MMKV;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 使用MMKV代理com.ola.tme.star.sdk.OstarSDK的SharedPreferences
 */
public class SpFixContextWrapper extends ContextWrapper {

    public SpFixContextWrapper(Context base) {
        super(base);
    }

    @Override
    public SharedPreferences getSharedPreferences(String name, int mode) {
        // Only an exact MODE_MULTI_PROCESS value selects MMKV multi-process mode. Any other mode
        // value, including 0, opens it in single-process mode.
        int openMode = (mode == Context.MODE_MULTI_PROCESS) ? MMKV.MULTI_PROCESS_MODE : MMKV.SINGLE_PROCESS_MODE;
        try {
            // A null name skips MMKV and goes straight to the platform lookup.
            if (name != null && name.contains("com.ola.tme.star.sdk.OstarSDK")) {
                //使用MMKV劫持SharedPreferences
                MmkvPreferences mmkvPreferences = new MmkvPreferences(MMKV.mmkvWithID(name, openMode));
                Logger.log("SpFixContextWrapper", "SpProxy name: " + name);
                return mmkvPreferences;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Reached for null or non-matching names, and after any Throwable from the MMKV path.
        return super.getSharedPreferences(name, mode);
    }

    /**
     * edit() returns this same object, so there is no pending batch: every write reaches MMKV when
     * its method is called, not when commit or apply runs.
     */
    private static class MmkvPreferences implements SharedPreferences, SharedPreferences.Editor {

        private final MMKV mmkv;

        MmkvPreferences(MMKV mmkv) {
            this.mmkv = mmkv;
        }

        /**
         * Finds the stored form of a key by trying the suffix of each supported type in the order
         * String, int, boolean, float, long, Set, and returns the first one MMKV holds. For
         * example, "vol" written by putInt is found as "vol@int" after "vol@String" misses. If the
         * same plain key exists under two types, the earlier type in this order wins. Returns ""
         * when no typed form exists, and callers treat that as absent.
         */
        private String resolveKey(String key) {
            List<Class<? extends Object>> classes = Arrays.asList(
                    String.class,
                    int.class,
                    boolean.class,
                    float.class,
                    long.class,
                    Set.class
            );
            for (Class<? extends Object> clazz : classes) {
                String convertKey = buildKey(key, clazz);
                if (mmkv.containsKey(convertKey)) {
                    return convertKey;
                }
            }
            return "";
        }

        /**
         * Appends "@" plus the type's simple name, so "vol" with int.class becomes "vol@int" and
         * with Set.class becomes "vol@Set". A key that already contains that suffix is returned as
         * is, which lets getAll pass full stored keys back into the getters. A null key becomes
         * "null@int" through string concatenation.
         */
        private <T> String buildKey(String key, Class<T> clazz) {
            String suffix = "@" + clazz.getSimpleName();
            if (!TextUtils.isEmpty(key) && key.contains(suffix)) {
                return key;
            } else {
                return key + suffix;
            }
        }

        /**
         * The values are already in MMKV from the put calls, so this only asks MMKV to sync
         * asynchronously.
         */
        @Override
        public void apply() {
            mmkv.async();
        }

        /**
         * Takes effect at once and wipes every key in this MMKV instance, not only keys written
         * through this adapter.
         */
        @Override
        public Editor clear() {
            mmkv.clear();
            return this;
        }

        /**
         * Behaves like apply and reports true without waiting for any sync result.
         */
        @Override
        public boolean commit() {
            mmkv.async();
            return true;
        }

        /**
         * True when the key is stored under any of the six typed suffixes.
         */
        @SuppressLint("ApplySharedPref")
        @Override
        public boolean contains(String key) {
            return !TextUtils.isEmpty(resolveKey(key));
        }

        @Override
        public Editor edit() {
            return this;
        }

        /**
         * Rebuilds a map of plain keys from the typed stored keys. For example, "vol@int" splits
         * into "vol" and "int" and is read with getInt using the full stored key, which buildKey
         * leaves unchanged. Keys without "@", and keys whose second segment is not one of the six
         * type names, are left out. A plain key that itself contains "@" is typed by its second
         * segment, so it is normally left out too.
         */
        @SuppressLint({"ApplySharedPref", "CommitPrefEdits"})
        @Override
        public Map<String, ?> getAll() {
            String allKeys[] = mmkv.allKeys();
            Map result = new HashMap();
            if (allKeys != null && allKeys.length > 0) {
                for (String key : allKeys) {
                    if (key.contains("@")) {
                        String[] keyArray = key.split("@");
                        if (keyArray.length > 1) {
                            String realKey = keyArray[0];
                            String type = keyArray[1];
                            if (!TextUtils.isEmpty(type)) {
                                if (String.class.getSimpleName().equals(type)) {
                                    result.put(realKey, getString(key, ""));
                                } else if (Set.class.getSimpleName().equals(type)) {
                                    result.put(realKey, getStringSet(key, null));
                                } else if (int.class.getSimpleName().equals(type)) {
                                    result.put(realKey, getInt(key, 0));
                                } else if (float.class.getSimpleName().equals(type)) {
                                    result.put(realKey, getFloat(key, 0));
                                } else if (long.class.getSimpleName().equals(type)) {
                                    result.put(realKey, getLong(key, 0l));
                                } else if (boolean.class.getSimpleName().equals(type)) {
                                    result.put(realKey, getBoolean(key, false));
                                }
                            }
                        }
                    }
                }
            }
            return result;
        }

        /**
         * Every getter and setter goes through buildKey, so each type has its own key space.
         * putInt("vol", 3) followed by getLong("vol", 0) returns 0, because the read looks up
         * "vol@long".
         */
        @SuppressLint({"ApplySharedPref", "CommitPrefEdits"})
        @Override
        public boolean getBoolean(String key, boolean defValue) {
            return mmkv.getBoolean(buildKey(key, boolean.class), defValue);
        }

        @SuppressLint({"ApplySharedPref", "CommitPrefEdits"})
        @Override
        public float getFloat(String key, float defValue) {
            return mmkv.getFloat(buildKey(key, float.class), defValue);
        }

        @SuppressLint({"ApplySharedPref", "CommitPrefEdits"})
        @Override
        public int getInt(String key, int defValue) {
            return mmkv.getInt(buildKey(key, int.class), defValue);
        }

        @SuppressLint({"ApplySharedPref", "CommitPrefEdits"})
        @Override
        public long getLong(String key, long defValue) {
            return mmkv.getLong(buildKey(key, long.class), defValue);
        }

        @Nullable
        @SuppressLint({"ApplySharedPref", "CommitPrefEdits"})
        @Override
        public String getString(String key, @Nullable String defValue) {
            return mmkv.getString(buildKey(key, String.class), defValue);
        }

        @Nullable
        @SuppressLint({"ApplySharedPref", "CommitPrefEdits"})
        @Override
        public Set<String> getStringSet(String key, @Nullable Set<String> defValues) {
            return mmkv.getStringSet(buildKey(key, Set.class), defValues);
        }

        @SuppressLint({"ApplySharedPref", "CommitPrefEdits"})
        @Override
        public Editor putBoolean(String key, boolean value) {
            mmkv.putBoolean(buildKey(key, boolean.class), value);
            return this;
        }

        @SuppressLint({"ApplySharedPref", "CommitPrefEdits"})
        @Override
        public Editor putFloat(String key, float value) {
            mmkv.putFloat(buildKey(key, float.class), value);
            return this;
        }

        @SuppressLint({"ApplySharedPref", "CommitPrefEdits"})
        @Override
        public Editor putInt(String key, int value) {
            mmkv.putInt(buildKey(key, int.class), value);
            return this;
        }

        @SuppressLint({"ApplySharedPref", "CommitPrefEdits"})
        @Override
        public Editor putLong(String key, long value) {
            mmkv.putLong(buildKey(key, long.class), value);
            return this;
        }

        @SuppressLint({"ApplySharedPref", "CommitPrefEdits"})
        @Override
        public Editor putString(String key, @Nullable String value) {
            mmkv.putString(buildKey(key, String.class), value);
            return this;
        }

        @SuppressLint({"ApplySharedPref", "CommitPrefEdits"})
        @Override
        public Editor putStringSet(String key, @Nullable Set<String> values) {
            mmkv.putStringSet(buildKey(key, Set.class), values);
            return this;
        }

        /**
         * Listeners are neither kept nor notified of any change.
         */
        @SuppressLint({"ApplySharedPref", "CommitPrefEdits"})
        @Override
        public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        }

        /**
         * Deletes only the first typed form that resolveKey finds. If the same plain key was
         * stored under two types, the other one stays. Unknown keys are ignored.
         */
        @SuppressLint({"ApplySharedPref", "CommitPrefEdits"})
        @Override
        public Editor remove(String key) {
            String realKey = resolveKey(key);
            if (!TextUtils.isEmpty(realKey)) {
                mmkv.remove(realKey);
            }
            return this;
        }

        @SuppressLint({"ApplySharedPref", "CommitPrefEdits"})
        @Override
        public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        }
    }
}
