/*
 * Serves the app's configuration through Config. Reads go to PreferenceStore in the fixed
 * "appconfig" section, while the static string accessors take any section. The chapter and
 * recent-book queries are passed on to LanvoTecManager's singleton. isIntervalPassed keeps its
 * timestamps only in memory, so every gate opens again after the process restarts.
 */
package config;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.config.Config;
import app.lanvotec.LanvoTecManager;
import cn.zenrevik.bean.ChapterBean;
import cn.zenrevik.bean.RecentBean;
import prefs.PreferenceStore;

/**
 * The app's configuration: values kept in the "appconfig" section of PreferenceStore, and time
 * gates for work that must not run too often (e.g. download progress events).
 */
public class ConfigManager implements Config {

    private static final String SECTION = "appconfig";
    private static final ConfigManager instance = new ConfigManager();

    /**
     * Time each key's gate last opened, in elapsedRealtime milliseconds; read and written only
     * under the method's lock.
     */
    private final Map<String, Long> lastPassed = new HashMap<>();

    public static ConfigManager getInstance() {
        return instance;
    }

    public static String getString(String section, String key, String def) {
        return PreferenceStore.getString(section, key, def);
    }

    public static boolean setString(String section, String key, String value, boolean flush) {
        return PreferenceStore.putString(section, key, value, flush);
    }

    @Override
    public boolean getBoolean(String key, boolean def) {
        return PreferenceStore.getBoolean(SECTION, key, def);
    }

    @Override
    public int getInt(String key, int def) {
        return PreferenceStore.getInt(SECTION, key, def);
    }

    @Override
    public synchronized boolean isIntervalPassed(String key, long interval) {
        long now = SystemClock.elapsedRealtime();
        Long last = lastPassed.get(key);
        // The first call for a key always passes. A rejected call does not move the stored time,
        // so with interval 1000 a call at 4500 opens the gate, one at 5000 is refused, and one at
        // 5600 opens it and stores 5600.
        if (last != null && now - last < interval) {
            return false;
        }
        lastPassed.put(key, now);
        return true;
    }

    @Override
    public List<ChapterBean> getSavedChapters(ChapterBean chapter) {
        return LanvoTecManager.getInstance().getAccessedChapters(chapter);
    }

    @Override
    public List<RecentBean> getRecentByBookId(long bookId) {
        return LanvoTecManager.getInstance().getRecentBooksById(bookId);
    }

    @Override
    public List<RecentBean> queryRecentList() {
        return LanvoTecManager.getInstance().getRecentPlayed();
    }
}
