package cn.zenrevik.changtingkit;

import android.app.Application;

/**
 * The host application, for the kits' code that has no context at hand. Set at the program's
 * start (DeviceInfo.init).
 */
public class AppHolder {

    private static Application application;

    public static void setApplication(Application app) {
        application = app;
    }

    public static Application getApplication() {
        return application;
    }
}
