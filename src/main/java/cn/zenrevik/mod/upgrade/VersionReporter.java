/*
 * Keeps one lazily created instance that wraps a single ApkUpgradeChecker and drives it.
 * scheduleReport queues a cleanup of upgrade state one second later on the EventBus, and cancel
 * dismisses the checker's dialog. reportIfVersionChanged compares today's date and the current app
 * version with the pair last stored in the "appconfig" preferences.
 */
package cn.zenrevik.mod.upgrade;

import android.text.TextUtils;

import cn.zenrevik.base.util.DeviceInfo;
import cn.zenrevik.base.util.KwDate;

import event.EventBus;

import prefs.PreferenceStore;

public class VersionReporter {

    private static VersionReporter instance;

    private final ApkUpgradeChecker store;

    private VersionReporter() {
        store = new ApkUpgradeChecker();
    }

    /**
     * Synchronized so that two threads calling at once cannot each create an instance.
     */
    public static synchronized VersionReporter getInstance() {
        if (instance == null) {
            instance = new VersionReporter();
        }
        return instance;
    }

    public void scheduleReport() {
        EventBus.getInstance().postDelayed(1000, new EventBus.Task() {
            @Override
            public void call() {
                store.cleanUpUpgrade();
            }
        });
    }

    public void cancel() {
        if (store != null) {
            store.dismissDialog();
        }
    }

    public void reportIfVersionChanged() {
        String today = new KwDate().format();
        String lastDay = PreferenceStore.getString("appconfig", "key_report_daily_version_time",
                "");
        String version = DeviceInfo.VERSION;
        String lastVersion = PreferenceStore.getString("appconfig",
                "key_report_daily_version_cache", "");
        // Either change is enough to trigger. For example, the same version on a new day still
        // rewrites both values and clears the cached APK. Once both values are stored, further
        // calls that day with the same version do nothing.
        if (!TextUtils.equals(version, lastVersion) || !TextUtils.equals(today, lastDay)) {
            PreferenceStore.putString("appconfig", "key_report_daily_version_time", today,
                    false);
            PreferenceStore.putString("appconfig", "key_report_daily_version_cache",
                    version, false);
            store.clearCachedApk();
        }
    }
}
