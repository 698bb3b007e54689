package cn.zenrevik.base.util;

import prefs.PreferenceStore;

/**
 * The stored search history: the words the user searched, kept in the "search"/"history"
 * preference (PlayerManager's search history reads and adds to it).
 */
public final class SearchCacheUtils {

    public static final String SECTION = "search";
    public static final String KEY_HISTORY = "history";

    private SearchCacheUtils() {
    }

    public static void clearSearchHistory() {
        PreferenceStore.putString(SECTION, KEY_HISTORY, "", true);
    }
}
