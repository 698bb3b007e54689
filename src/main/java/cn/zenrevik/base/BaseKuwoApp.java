package cn.zenrevik.base;

import android.app.Application;
import android.app.Notification;

/**
 * The application object of the player, with what its subclasses decide about the app. It either
 * is the system's application object or runs inside another one (getSysApp).
 */
public abstract class BaseKuwoApp extends Application {

    private final Application sysApp;

    public BaseKuwoApp() {
        sysApp = this;
    }

    public BaseKuwoApp(Application application) {
        sysApp = application;
    }

    /** The application object the system created. */
    public Application getSysApp() {
        return sysApp;
    }

    /** Whether the services run in the app's main process instead of their own. */
    public boolean isUseSingleProcess() {
        return false;
    }

    public abstract void exitApp();

    public abstract String getCarVinCode();

    public abstract boolean isDebugServer();

    public abstract boolean isStartServiceInForeground();

    /** Name of the process that counts as the main one; null for the package's default. */
    public abstract String getMainProcessName();

    /** The notification of the playback service while it runs in the foreground. */
    public abstract Notification getNotification();
}
