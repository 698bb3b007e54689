package cn.zenrevik.changtingkit;

import android.app.Application;
import android.content.pm.PackageManager;

import cn.zenrevik.application.App;

/**
 * The host application's version, channel and module.
 */
public class AppInfo {

    @SuppressWarnings("deprecation")
    public static int getVersionCode() {
        Application app = AppHolder.getApplication();
        if (app == null) {
            return 0;
        }
        try {
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /** The channel the app was published through, as the application names it. */
    public static String getChannel() {
        Application app = AppHolder.getApplication();
        return app instanceof App ? ((App) app).getChannel() : null;
    }

    /** The module the app runs as, for the crash reports: its package name. */
    public static String getModuleId() {
        Application app = AppHolder.getApplication();
        return app == null ? null : app.getPackageName();
    }
}
