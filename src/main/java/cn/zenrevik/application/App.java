/*
 * Sets up process-wide state when the Android application starts, then runs either full or limited
 * initialization depending on privacy consent. Either constructor stores the instance in a static
 * singleton. When built around another Application, getApplication and checkContext return that
 * wrapped object instead of this one. onCreate must run before initDelegate, because it sets the
 * main-process flag and start time that the delegate setup reads. internalExit tears down
 * playback, networking and the main service in a fixed order. Most remaining methods return fixed
 * defaults that a subclass can override.
 */
package cn.zenrevik.application;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import crash.CrashHandler;
import app.valnonex.CrashInitHelper;
import app.valnonex.InstallHelper;

import carinfo.VinCodeSync;

import crashconfig.PlatformInfo;

import cn.zenrevik.base.BaseKuwoApp;
import cn.zenrevik.base.util.DebugAssert;
import cn.zenrevik.base.util.DeviceInfo;
import cn.zenrevik.base.util.DeviceUtils2;
import cn.zenrevik.base.util.ExitStateHelper;
import feature.FeatureSwitch;
import cn.zenrevik.base.util.NetworkUtils;
import cn.zenrevik.base.util.ProcessUtils;
import cn.zenrevik.service.MainService;

import media.MediaHelper;

import java.util.List;

import logging.Logger;

import event.EventBus;
import event.EventKeys;

import account.PlayerManager;

import network.NetworkState;

import app.player.CompositeListener;

import app.fm.PlayerInfo;

import privacy.PrivacyInit;

import app.sdk.SdkInitManager;

import startup.StartupTracker;

import thirdparty.ThirdInfo;

import delegate.AppDelegate;

import userinfo.PartnerTypeManager;

import pref.AppContextHolder;
import pref.PreferenceConfig;
import prefs.PreferenceStore;

public class App extends BaseKuwoApp {
    public static final boolean IS_DEBUG = false;

    /**
     * Set by both constructors, so it holds the most recently constructed instance.
     */
    private static App app;
    private ThirdInfo thirdInfo;
    /**
     * Null when the framework creates the app through the no-argument constructor; otherwise it is
     * the Application this one wraps.
     */
    private Application application;
    private AppDelegate appDelegate;
    public static boolean IS_DEBUG_CONFIG = false;
    /**
     * Volatile so that threads other than the one calling internalExit see the flag as soon as it
     * is set.
     */
    private static volatile boolean isExiting = false;
    /**
     * Both values are captured when the class is initialized. The no-argument Handler binds to the
     * Looper of that thread, so the class must first be loaded on a thread that has a Looper.
     */
    private static long mainThreadID = Thread.currentThread().getId();
    private static Handler mainThreadHandler = new Handler();
    public static boolean isMainProcess = false;
    public static boolean firstShowH5 = true;
    /**
     * Stays 0 until onCreate records the launch time; initDelegate measures its elapsed time from
     * this value.
     */
    private static long startTime = 0;
    /**
     * Read by getTimeStampMs, which uses it only when it holds a plausible millisecond value.
     */
    public static long SERVICE_TIMESTAMP_MS = 0;

    /**
     * Relies on a constructor having already set the singleton.
     */
    public static Application getApplication() {
        if (app.application == null) {
            return app;
        } else {
            return app.application;
        }
    }

    public App() {
        app = this;
    }

    private Application checkContext() {
        if (application == null) return this;
        return application;
    }

    /**
     * A second construction only logs an error; it still replaces the singleton with the new
     * instance.
     */
    public App(Application application) {
        super(application);
        if (app != null) {
            Log.e("App", "酷我app已经初始化过了!!!");
        }
        this.application = application;
        app = this;
    }

    public static App getInstance() {
        return app;
    }
    public static Handler getMainHandler() {
        return mainThreadHandler;
    }

    public static long getStartTime() {
        return startTime;
    }

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
    }

    protected void initWithAppPrivacyAgreed() {
        initDelegate();
    }

    /**
     * The null check makes repeated calls harmless. isMainProcess must already be set, because the
     * delegate copies its value here.
     */
    private void initDelegate() {
        if (appDelegate != null) {
            return;
        }
        Application ctx = checkContext();
        appDelegate = new AppDelegate(ctx);
        appDelegate.setUseSingleProcess(isUseSingleProcess());
        appDelegate.setMainProcess(isMainProcess);

        // A null helper skips crash reporting. The default genCrashHandler never returns null, so
        // only an override can skip it.
        InstallHelper helper = genCrashHandler(0);
        if (helper != null) {
            CrashInitHelper.start(ctx, helper);
        }
        long usetime = System.currentTimeMillis() - startTime;
        Log.i("App", "onCreate spend time :" + usetime + "ms");
        PreferenceStore.saveLong("", "key.pref.proxy.info.init.time", System.currentTimeMillis(), false);
        try {
            PackageManager manager = ctx.getPackageManager();
            ApplicationInfo info = manager.getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            // For example, if flags contains FLAG_DEBUGGABLE, the AND is nonzero and the flag
            // becomes true.
            IS_DEBUG_CONFIG = (0 != (info.flags & ApplicationInfo.FLAG_DEBUGGABLE));
            boolean isDebug = isDebugServer();
            // A debug server can force debug mode on for a non-debuggable build. Nothing here ever
            // turns the flag back off.
            if (!IS_DEBUG_CONFIG && isDebug) {
                IS_DEBUG_CONFIG = true;
            }
        } catch (Exception e) {
            // If the package lookup fails, IS_DEBUG_CONFIG keeps its previous value and only a
            // debug assertion is raised.
            DebugAssert.assertTrue(false, "App-onCreate");
        }
    }

    public static boolean isExiting() {
        return isExiting;
    }

    @Override
    public void onCreate() {
        // Logging is initialized before super.onCreate, so its setup comes before everything the
        // base class does at startup.
        Logger.init(DeviceUtils2.getLogPath());
        super.onCreate();
        // Computed before the consent branch, because initDelegate copies this value into the
        // delegate.
        isMainProcess = isMainProcess();
        startTime = System.currentTimeMillis();
        StartupTracker.init();
        AppContextHolder.setContext(checkContext());
        PreferenceStore.setConfig(PreferenceConfig.getDefault());
        DeviceInfo.init(getApplication());
        // isAppPrivacyAgreed returns true here, so the full path runs unless a subclass overrides
        // it.
        if (isAppPrivacyAgreed()) {
            initWithAppPrivacyAgreed();
        } else {
            PrivacyInit.INSTANCE.initLimited(getApplication());
        }
    }

    public boolean isAppPrivacyAgreed() {
        return true;
    }

    @Override
    public void exitApp() {
        internalExit(true);
    }

    public void setThirdInfo(ThirdInfo thirdInfo) {
    }

    public ThirdInfo getThirdInfo() {
        return null;
    }

    public String getChannel() {
        return null;
    }

    /**
     * isExiting is set first so that code checking it sees the exit already under way during
     * teardown. When notify is true, composite listeners get onAppExit synchronously before
     * networking stops.
     */
    protected final void internalExit(boolean notify) {

        isExiting = true;
        PlayerInfo player = PlayerManager.getPlayControl();
        player.stop("ExitApp", true);
        ExitStateHelper stateHelper = ExitStateHelper.INSTANCE;
        stateHelper.saveState(stateHelper.getState());
        Logger.info("App", "ExitApp PLAY_MUSIC notify:" + notify);
        if (notify) {
            EventBus.getInstance().syncNotify(EventKeys.COMPOSITE, new EventBus.EventCallback<CompositeListener>() {
                @Override
                public void call() {
                    ob.onAppExit();
                }
            });
        }
        NetworkUtils.stop();
        // The media helper is released only when both the feature switch and the device check
        // pass.
        if(FeatureSwitch.isEnabled(7) && DeviceUtils2.isSupported()) {
            MediaHelper.getInstance().release();
        }

        MainService.disconnect();
    }

    /**
     * The type argument is ignored; each call builds a new handler from fixed platform settings.
     */
    public InstallHelper genCrashHandler(int type) {
        PlatformInfo platformInfo = new PlatformInfo.Builder()
                .setProductName("kuwo_sdk_car_kuwo")
                .setDebugMode(false)
                .setVersionName("3.9.7.21")
                .setBuildDate("2026-03-16")
                .setEnabled(true)
                .setExtra("")
                .build();
        return new CrashHandler(platformInfo);
    }
    @Override
    public String getCarVinCode() {
        return null;
    }

    public String getDefaultCarVinCode() {
        return null;
    }

    public boolean updateMediaCenter() {
        return true;
    }

    public DevicePerformanceLevel getDevicePerformanceLevel() {
        return DevicePerformanceLevel.MEDIUM;
    }

    public void check(String appId) {
        PartnerTypeManager.getInstance().setAppId(appId);
    }

    @Override
    public boolean isDebugServer() {
        return false;
    }

    public boolean supportPauseNoPlay() {
        return true;
    }

    public boolean playFromLastPositionWhenLaunch() {
        return true;
    }

    public boolean shouldRestorePlaylistOnInit() {
        return true;
    }

    public void onPermissionGranted(List<String> permissionList) {
        SdkInitManager.onPermissionsGranted(permissionList);
    }

    public void onPlayBackGroundMusic(Intent intent) {
    }

    public boolean isCatchException() {
        return true;
    }

    public boolean xlogWithAndroidLog() {
        return false;
    }

    public boolean isOnlyUseXlog() {
        return false;
    }

    public int getIsolatedStorageSize() {
        return 0;
    }

    /**
     * True when DeviceInfo currently holds a non-empty VIN.
     */
    public boolean isSetCarVinCode() {
        return !TextUtils.isEmpty(DeviceInfo.getVinCode());
    }

    @Override
    public boolean isStartServiceInForeground() {
        return true;
    }

    /**
     * A non-empty configured process name takes priority. getMainProcessName returns null here, so
     * the default check is used unless a subclass overrides it.
     */
    public boolean isMainProcess() {
        String process = getMainProcessName();
        if (!TextUtils.isEmpty(process)) {
            return ProcessUtils.isCurrentProcess(getApplication(), process);
        }
        return ProcessUtils.isMainProcess(getApplication());
    }

    @Override
    public String getMainProcessName() {
        return null;
    }

    public int getPowerWakeLockConfig() {
        return -1;
    }

    public boolean isInitSDKWhenUserConfirm() {
        return false;
    }

    public NetworkState getNetworkProvider() {
        return null;
    }

    public static long getMainThreadID() {
        return mainThreadID;
    }

    /**
     * Refreshes the VIN first. If it is non-empty in the main process, VinCodeSync is told it is
     * ready, and also confirmed when the value changed. If it is empty and a default exists, only
     * the default is stored; VinCodeSync is not notified during this call.
     */
    public void updateCarVinCode() {

        DeviceInfo.refreshVinCode();
        String carVinCode = DeviceInfo.getVinCode();
        if (!TextUtils.isEmpty(carVinCode) && isMainProcess()) {
            VinCodeSync.onVinCodeReady();
            if (DeviceInfo.isVinCodeChanged()) {
                VinCodeSync.onVinCodeConfirmed();
            }
        }

        String defaultVinCode = DeviceInfo.getDefaultVinCode();
        if (TextUtils.isEmpty(carVinCode) && !TextUtils.isEmpty(defaultVinCode) && isMainProcess()) {
            DeviceInfo.setVinCode(defaultVinCode);
        }
    }

    public String getCarModel() {
        return null;
    }

    /**
     * Falls back to the local clock when the service timestamp is unset or too small. For example,
     * 1700000000 is below 1000000000000L, so the local time is returned, while 1700000000000 is
     * returned unchanged.
     */
    public static long getTimeStampMs() {
        if (0 == SERVICE_TIMESTAMP_MS) {
            return System.currentTimeMillis();
        }
        if (SERVICE_TIMESTAMP_MS < 1000000000000L) {
            return System.currentTimeMillis();
        }
        return SERVICE_TIMESTAMP_MS;
    }

    @Override
    public Notification getNotification() {
        return null;
    }

    /**
     * The default getDevicePerformanceLevel reports MEDIUM.
     */
    public enum DevicePerformanceLevel {
        HIGH,
        MEDIUM,
        LOW,
        VERY_LOW
    }
}
