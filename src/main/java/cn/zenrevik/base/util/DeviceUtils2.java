package cn.zenrevik.base.util;

import android.app.ActivityManager;
import android.content.Context;

import java.io.File;
import java.util.List;

import cn.zenrevik.application.App;
import pref.AppContextHolder;

/**
 * How this build of the app behaves: the choices that the application object makes (App and its
 * subclass), and those of the plain car build, which uses the current server API over plain HTTP.
 */
public class DeviceUtils2 {

    public static Context getAppContext() {
        return AppContextHolder.getContext();
    }

    /** Where the log files go; read at the very start, before any other setup. */
    public static String getLogPath() {
        return new File(App.getApplication().getFilesDir(), "log").getPath();
    }

    public static String getChannel() {
        return DeviceInfo.getChannel();
    }

    public static String getVersionName() {
        return DeviceInfo.VERSION;
    }

    /** Whether the app's process is in the foreground. */
    public static boolean isForeground() {
        ActivityManager manager = (ActivityManager) getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pid == android.os.Process.myPid()) {
                    return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return false;
    }

    // Set by the application object

    public static boolean isInitSdkWhenUserConfirm() {
        return App.getInstance().isInitSDKWhenUserConfirm();
    }

    /** The system media centre is kept up to date. */
    public static boolean isSupported() {
        return App.getInstance().updateMediaCenter();
    }

    public static boolean supportPowerWakeLock() {
        return App.getInstance().getPowerWakeLockConfig() >= 0;
    }

    // The plain car build

    public static boolean isMainApp() {
        return false;
    }

    public static boolean isUseHttps() {
        return false;
    }

    public static boolean isNewApi() {
        return true;
    }

    public static boolean isNewCloudApi() {
        return true;
    }

    public static boolean useNewLoginEvent() {
        return true;
    }

    public static boolean useNewParcelFormat() {
        return true;
    }

    public static boolean isOpenNewAnyMatch() {
        return false;
    }

    public static boolean isHttpTuningAllowed() {
        return false;
    }

    public static boolean isAudioLite() {
        return false;
    }

    public static boolean isAutoLite() {
        return false;
    }

    public static boolean isDbQualitySupported() {
        return false;
    }

    public static boolean isFmDisabled() {
        return false;
    }

    public static boolean isFmProxyDisabled() {
        return false;
    }

    public static boolean isSdcardRequired() {
        return false;
    }

    public static boolean isMediaScanEnabled() {
        return true;
    }

    public static boolean isNoBackEnabled() {
        return false;
    }

    public static boolean hideTopBar() {
        return false;
    }

    /** Player engine when the server names none: 1, the software (ijk) player. */
    public static int getDefaultPlayerType() {
        return 1;
    }
}
