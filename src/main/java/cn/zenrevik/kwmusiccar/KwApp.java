/*
 * Application class that boots the car music app in each of its processes and tears it down on
 * exit. onCreate loads config, notifies the ad controller, runs the base App setup and then
 * initSelf, either inline once privacy is agreed or deferred through ThreadHelper.runAsync.
 * initSelf does setup for every process and, in the main process only, picks the player storage
 * path, sets servers and starts playback, lyrics, skin and car-play modules. exitApp releases
 * modules and then calls killAppProcess, either after a short delay or once every activity is
 * destroyed.
 */
package cn.zenrevik.kwmusiccar;

import logging.Logger;

import account.LyricManager;
import account.PlayerManager;

import adconfig.AdConfig;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.multidex.MultiDex;

import app.context.ContextWrapperUtil;
import app.crash.NotifyExceptionHook;
import valnonex.ValnoNexHandler;
import crashreport.CrashReporter;
import debug.DebugFlags;
import app.delegate.AppDelegate;
import app.delegate.ModuleFacade;
import download.space.DownloadSpaceCalculator;
import event.EventBus;
import event.EventKeys;
import holder.BaseMusicViewHolder;
import imageloader.ImageLoader;
import network.NetworkState;
import app.notification.PlayNotificationManager;
import cn.zenrevik.mod.mediaSession.KwMediaReceiver;
import observer.AppObserver;
import app.patch.RFixManager;
import permission.PermissionHelper;
import crashconfig.PlatformInfo;
import playback.PlaybackController;
import config.AppConfig;
import prefs.PreferenceStore;
import sdk.SdkToast;
import service.HandlerBinder;
import service.HandlerRegistry;
import tracking.PageTracker;
import service.ServerConfig;
import app.skin.SkinManager;
import startup.StartupTimer;
import stats.StatsCollector;
import app.ui.ThreadHelper;
import userinfo.UserInfoHelper;

import cn.zenrevik.application.App;
import cn.zenrevik.base.util.PathUtil;
import cn.zenrevik.base.util.StringUtils;
import cn.zenrevik.base.util.ConfigSync;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.base.util.ProcessUtils;
import cn.zenrevik.base.util.FileUtils;
import cn.zenrevik.base.util.H5Reporter;
import cn.zenrevik.base.util.DeviceInfo;
import cn.zenrevik.base.util.TaskScheduler;
import cn.zenrevik.changtingkit.KwPrineDorApp;
import cn.zenrevik.kwmusiccar.KwCarPlay.KwCarPlay;
import cn.zenrevik.kwmusiccar.ui.PrivacyPolicy;
import cn.zenrevik.kwmusiccar.ui.dialog.FixMainActivityDialogShowHelper;
import cn.zenrevik.kwmusiccar.util.KickOutLoginTipMgr;
import cn.zenrevik.mod.ad.base.AdType;
import cn.zenrevik.mod.config.UniteConf;
import cn.zenrevik.mod.karaoke.KaraokeManger;
import cn.zenrevik.mod.playcontrol.PlayerStateManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.activity.ActivityLifecycleHub;
import feature.FeatureSwitch;
import app.activity.FixTransactionLargeHelper;
import app.activity.LoginDialogPatternUtil;
import app.activity.PaySwitchUtil;
import app.activity.PlayCacheUtils;
import device.PlayerFeatureGate;
import device.ProcessInitializer;
import app.activity.ToastUtil;
import app.activity.TrafficUtils;

public class KwApp extends App implements ViewModelStoreOwner {
    public static final String KUWO_KEY = "";

    /**
     * Process-name suffix; only a process whose name ends with it gets H5Reporter's path set early
     * in initSelf.
     */
    private static final String SUFFIX_PRINEDOR_REMOTE = ":remote";
    /**
     * Assigned in onCreate after super.onCreate and the ad controller's onCreated, so getInstance
     * returns null before that point.
     */
    private static KwApp _instance;

    private final String TAG = "KwApp";
    private static boolean IS_NEEDCHECK = false;
    /**
     * Keeps initAppSdk from repeating onPermissionGranted; it is set only after that call returns,
     * so a throw leaves it false and a later call retries.
     */
    private boolean initSdk = false;

    private KwPrineDorApp prineDorApp;

    private boolean isDebug;
    private static boolean isMainActivityShowing;
    private static boolean isWelcomeActivityShowing;

    /**
     * Public and mutable; reads before initPermission runs in onCreate see WRITE_EXTERNAL_STORAGE.
     */
    public static String PERMISSION_WRITE_STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /**
     * Picks READ_MEDIA_AUDIO on API 33 (TIRAMISU) and up and WRITE_EXTERNAL_STORAGE below; must
     * run before initSelf checks this permission.
     */
    private void initPermission(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            PERMISSION_WRITE_STORAGE = Manifest.permission.READ_MEDIA_AUDIO;
        } else {
            PERMISSION_WRITE_STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        }

    }


    @Override
    protected void attachBaseContext(Context base) {
        // When isPlaybackActive, the base is wrapped before attaching; getBaseContext reverses
        // this only if the same flag holds when it is called.
        if (ModuleFacade.impl.isPlaybackActive()) {
            super.attachBaseContext(ContextWrapperUtil.wrapContext(base));
        } else {
            super.attachBaseContext(base);
        }
        // Must follow super.attachBaseContext, because MultiDex needs the attached base context,
        // and precede loading any class from a secondary dex.
        MultiDex.install(this);
        NotifyExceptionHook.install();
    }


    private ViewModelStore mViewModelStore;

    @NonNull
    @Override
    public ViewModelStore getViewModelStore() {
        // Created on first request and kept for the life of this Application object, so ViewModels
        // stored here live as long as the process.
        if (mViewModelStore == null) {
            mViewModelStore = new ViewModelStore();
        }
        return mViewModelStore;
    }

    public static KwApp getInstance() {
        return _instance;
    }

    /**
     * The argument is never read; the result is the negation of IS_NEEDCHECK, which is private,
     * starts false and is never assigned in this class, so every call returns true.
     */
    public static boolean hasRightKey(String encodeString) {
        if (IS_NEEDCHECK) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public boolean supportPauseNoPlay() {
        return ModuleFacade.impl.isHomeLoaded();
    }

    @Override
    public boolean playFromLastPositionWhenLaunch() {
        return true;
    }

    @Override
    public boolean updateMediaCenter() {
        return true;
    }


    @Override
    public boolean isStartServiceInForeground() {
        return true;
    }


    @Override
    public String getChannel() {
        return "C_APK_guanwang";
    }


    @Nullable
    @Override
    public Notification getNotification() {
        return PlayNotificationManager.getInstance().buildDefaultNotification(getSysApp());
    }


    public String getVersionName() {
        return "7.4.3.21";
    }


    public int getVersionCode() {
        return 74321;
    }


    @Override
    public boolean xlogWithAndroidLog() {
        return ModuleFacade.impl.getLaunchConfig().isAndroidLogEnabled();
    }


    @Override
    public int getPowerWakeLockConfig() {
        return ModuleFacade.impl.getVolumeStep();
    }


    @Override
    public int getIsolatedStorageSize() {
        return 0;
    }


    @Override
    public boolean isAppPrivacyAgreed() {
        return PrivacyPolicy.isPrivacyAgreed();
    }


    @Override
    public boolean isInitSDKWhenUserConfirm() {
        return true;
    }


    @Override
    public boolean isUseSingleProcess() {
        return ModuleFacade.impl.isCarMode();
    }


    @Override
    public ValnoNexHandler genCrashHandler(int crashType) {
        // crashType is not read; every crash type gets a new CrashReporter built from the module's
        // PlatformInfo.
        PlatformInfo appInfo = ModuleFacade.impl.getAppInfo();
        return new CrashReporter(appInfo);
    }


    @Override
    public NetworkState getNetworkProvider() {
        return ModuleFacade.impl.getUpdateChecker();
    }


    private void configSDKToast() {
        // Routes every SDK toast through ToastUtil.postToastForced; installed in onCreate right
        // after super.onCreate.
        SdkToast.callback = new SdkToast.Callback() {
            @Override
            public void show(String text) {
                ToastUtil.postToastForced(text);
            }
        };
    }


    @Override
    public void onCreate() {
        // Config
        AppConfig appConfig = AppConfig.INSTANCE;
        // Config loading and the ad controller's onAttach both come before super.onCreate, so they
        // precede the base App setup.
        appConfig.load();

        // Module
        AppDelegate moduleFacade = ModuleFacade.impl;
        moduleFacade.getAdController().onAttach(this);

        DebugFlags.setEnabled(true);
        Logger.log(TAG, "onCreate");

        super.onCreate();
        // Must run before initSelf, which passes PERMISSION_WRITE_STORAGE to the storage
        // permission check.
        initPermission();
        configSDKToast();
        FixTransactionLargeHelper.INSTANCE.register(this);

        StartupTimer startupTimer = StartupTimer.INSTANCE;
        startupTimer.mark("sdkInit");

        moduleFacade.getAdController().onCreated(this);

        _instance = this;
        Log.e("", TAG + " onCreate");
        ActivityLifecycleHub.getInstance().register(this);

        moduleFacade.initApplication(this);

        // initSelf runs either way: inline when privacy is already agreed, otherwise through
        // ThreadHelper.runAsync, so the mainProcessInit mark may come before it finishes.
        if (isAppPrivacyAgreed()) {
            initSelf();
        } else {
            ThreadHelper.INSTANCE.runAsync(this::initSelf);
        }
        startupTimer.mark("mainProcessInit");
    }

    /**
     * Application.onCreate runs in every process of the app, so the process name and the
     * main-process flag decide which setup below applies.
     */
    private void initSelf() {
        String processName = ProcessUtils.getProcessNameByPid(this, android.os.Process.myPid());
        Log.e(TAG, "processName:" + processName);
        boolean isMainProcess = ProcessUtils.isMainProcess(this);
        ProcessInitializer.init(this, processName, isMainProcess);

        PlaybackController.init(getVersionName(), getChannel());

        StartupTimer startupTimer = StartupTimer.INSTANCE;
        startupTimer.start();
        // Default init
        initWithAppPrivacyAgreed();
        initAppSdk();
        // Creates prineDorApp; until this runs, releaseAppModule skips its exitApp call.
        initApp();
        startupTimer.mark("prineDorInit");

        PageTracker.setVersion("1.0");
        if (processName.endsWith(SUFFIX_PRINEDOR_REMOTE)) {
            // In the remote process H5Reporter gets the app-specific external directory, or the
            // internal cache directory when getExternalFilesDir returns null because external
            // storage is unavailable.
            File dir = getExternalFilesDir(null);
            if (dir == null) {
                dir = getCacheDir(); // MUST NOT be null
            }
            String path = dir.getAbsolutePath();
            H5Reporter.setPath(path);
        }
        if (isMainProcess) {

            TrafficUtils.INSTANCE.resetUserQuality();
            KickOutLoginTipMgr.INSTANCE.register();
            KaraokeManger.INSTANCE.init();

            if (ModuleFacade.impl.getSearchProvider().isEnabled()) {
                UserInfoHelper.autoLogin();
            }

            if (DeviceUtils.isPackageProcess(this, getPackageName())) {
                ConfigSync.getInstance().sync();
            }

            // The preferred path is kept only if it is valid, storage permission is granted and it
            // equals the path PlayerManager already holds; otherwise the app-specific directory is
            // used and also passed to H5Reporter.
            String path = PathUtil.getPath(1);
            boolean extStoragePermission = PermissionHelper.check(
                    this,
                    new String[]{PERMISSION_WRITE_STORAGE}
            );
            Logger.info("", "KwApp extStoragePermission:" + extStoragePermission);
            String orgPath = PlayerManager.getInstance().getPath();
            // Example: stored path /sdcard/A and preferred path /sdcard/B, both valid with
            // permission, fail the equals test, so the player path becomes the external files
            // directory, not /sdcard/B.
            if (FileUtils.isPathValid(path) && extStoragePermission) {
                if (path.equals(orgPath)) {
                    PlayerManager.getInstance().setPath(path);
                } else {
                    File dir = getExternalFilesDir(null);
                    if (dir == null) {
                        dir = getCacheDir(); // MUST NOT be null
                    }
                    path = dir.getAbsolutePath();
                    PlayerManager.getInstance().setPath(path);
                    H5Reporter.setPath(path);
                }
            } else {
                File dir = getExternalFilesDir(null);
                if (dir == null) {
                    dir = getCacheDir(); // MUST NOT be null
                }
                path = dir.getAbsolutePath();
                PlayerManager.getInstance().setPath(path);
                H5Reporter.setPath(path);
            }

            // Called only after setPath in each branch above.
            PlayerManager.getInstance().load();
            /* 设置服务器 */
            String serverConf = App.getInstance().isDebugServer() ? "" : "";

            // A non-empty string is split on commas and its first three entries become the
            // servers; fewer than three entries throw ArrayIndexOutOfBoundsException, which is
            // caught and leaves isOk false.
            boolean isOk = false;
            if (StringUtils.isNotEmpty(serverConf)) {
                String[] server = serverConf.split(",");
                try {
                    ServerConfig.setServers(server[0], server[1], server[2]);
                    isOk = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Reached when the string is empty or failed to parse; installs the fallback server
            // triple from the debug or release branch.
            if (!isOk) {
                if (App.getInstance().isDebugServer()) {
                    ServerConfig.setServers("", "", "");
                } else {
                    ServerConfig.setServers("", "", "");
                }
            }

            UniteConf.INSTANCE.refresh();

            PlayerFeatureGate.getInstance().setEnabled(true);

            FeatureSwitch.getInstance().setEnabled(true);

            PaySwitchUtil.getInstance().requestSwitchInfo();

            PlayCacheUtils.INSTANCE.init();

            LoginDialogPatternUtil.INSTANCE.fetchVipInfo();

            // The no-argument Handler binds to the calling thread's Looper, so both handlers post
            // to whichever thread runs initSelf, and that thread must have a Looper.
            HandlerBinder.bind(new Handler());
            HandlerRegistry.register(new Handler());

            PlayerStateManager.getInstance().init();
            SkinManager.getInstance().init(this);
            // setPrivacyAgreed precedes LyricManager.init, and LyricManager.start is called last
            // in this branch, after KwCarPlay.init and KwMediaReceiver.register.
            LyricManager.getInstance().setPrivacyAgreed(isAppPrivacyAgreed());
            LyricManager.init();
            AdConfig.INSTANCE.load(AdType.KwSplash);
            StatsCollector.flush();

            KwCarPlay.init(getInstance());
            KwMediaReceiver.register(this);
            LyricManager.start();
        }
        // From here on the steps run in every process, not only the main one.
        FixMainActivityDialogShowHelper.registerActivityCallbacks(this);
        BaseMusicViewHolder.setCachePath(
                PathUtil.getPath(3)
        );

        RFixManager.INSTANCE.init(this);
        // Third ad-controller hook after onAttach and onCreated in onCreate; it receives whether
        // this is the main process.
        ModuleFacade.impl.getAdController().onInit(this, isMainProcess);

        startupTimer.finish();
        // Submitted after startupTimer.finish, once the timed startup steps are done.
        TaskScheduler.getInstance().submit(new DownloadSpaceCalculator());
    }

    /**
     * Called from initSelf; the flag makes later calls in the same instance return at once.
     */
    private void initAppSdk() {
        Logger.info(TAG, "[initAppSdk] initSdk:" + initSdk);
        if (initSdk) return;
        ArrayList<String> list = new ArrayList<>();
        list.add("cn.zenrevik.car.permission.PRIVACY_POLICY_AGREED");
        // The single entry, the privacy-agreement permission name, is reported to the base App as
        // granted.
        onPermissionGranted(list);

        initSdk = true;
        Logger.info(TAG, "[initAppSdk] AppSdk end");
    }

    private void initApp() {
        prineDorApp = ModuleFacade.impl.createPrineDorApp(this);
        prineDorApp.onCreate();
    }

    /**
     * Stored value 0 (unset) returns false without touching isDebug; 1 returns true; any other
     * positive value, such as the 2 written by setDebug(false), returns false. Each positive read
     * also overwrites isDebug.
     */
    @Override
    public boolean isDebugServer() {
        int useIsDebug = PreferenceStore.getInt("appconfig", "key_is_debug", 0);
        if (useIsDebug > 0) {
            isDebug = useIsDebug == 1;
            Logger.debug(TAG, "isDebug:" + isDebug);
        } else {
            return false;
        }
        return isDebug;
    }

    /**
     * Persists 1 for debug and 2 for release so isDebugServer later returns the same answer, then
     * reapplies the servers for that mode.
     */
    public void setDebug(boolean debug) {
        isDebug = debug;
        if (isDebug) {
            PreferenceStore.putInt("appconfig", "key_is_debug", 1, false);
        } else {
            PreferenceStore.putInt("appconfig", "key_is_debug", 2, false);
        }
        /* 设置服务器 */
        String serverConf = App.getInstance().isDebugServer() ? "" : "";
        // Same server choice as in initSelf, but applied at once whenever the debug mode is
        // switched.
        if (TextUtils.isEmpty(serverConf)) {
            if (App.getInstance().isDebugServer()) {
                ServerConfig.setServers("", "", "");
            } else {
                ServerConfig.setServers("", "", "");
            }
        } else {
            String[] server = serverConf.split(",");
            try {
                ServerConfig.setServers(server[0], server[1], server[2]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void exitApp() {
        // In offline mode exitApp does nothing: no module release and no process kill.
        if (ModuleFacade.impl.isOfflineMode()) {
            return;
        }
        Logger.log(TAG, " m:exitApp ");

        // With activities open, teardown waits until the last one is destroyed; with none, it
        // proceeds after a fixed delay.
        boolean isHaveActivity = ActivityLifecycleHub.getInstance().getActivityCount() > 0;
        Logger.log(TAG, " m:exitApp-isHaveActivity:" + isHaveActivity);

        //有Activity，需要等所有界面相关销毁后再销毁APP
        if (isHaveActivity) {
            //先注册监听，等Activity全部销毁后再kill
            registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {

                // Keeps release and kill to one run even if more destroy callbacks arrive after
                // the count first reaches zero.
                boolean isCallKilled = false;

                @Override
                public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {

                }

                @Override
                public void onActivityStarted(@NonNull Activity activity) {

                }

                @Override
                public void onActivityResumed(@NonNull Activity activity) {

                }

                @Override
                public void onActivityPaused(@NonNull Activity activity) {

                }

                @Override
                public void onActivityStopped(@NonNull Activity activity) {

                }

                @Override
                public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

                }

                @Override
                public void onActivityDestroyed(@NonNull Activity activity) {
                    // The count is read again after each destruction; only a zero count starts
                    // teardown.
                    boolean isAllActivityDestroyed = (ActivityLifecycleHub.getInstance().getActivityCount() == 0);
                    Logger.log(TAG, " m:exitApp-onActivityDestroyed-isAllActivityDestroyed:" + isAllActivityDestroyed + " isCallKilled:" + isCallKilled);
                    if (isAllActivityDestroyed && !isCallKilled) {
                        isCallKilled = true;
                        //注销回调监听
                        unregisterActivityLifecycleCallbacks(this);
                        releaseAppModule(false);
                        Logger.log(TAG, " m:exitApp-onActivityDestroyed-async-kill");
                        // Release has already run; the process is killed 100 ms later through
                        // EventBus.
                        EventBus.getInstance().postDelayed(100, new EventBus.Runner() {
                            @Override
                            public void call() {
                                Logger.log(TAG, " m:exitApp-onActivityDestroyed-killed");
                                killAppProcess();
                            }
                        });
                    }
                }

            });

            // Independently of the destroy watcher, a PLAYBACK_CHECK notifier whose call invokes
            // notifyExit is handed to EventBus.
            EventBus.getInstance().subscribe(EventKeys.PLAYBACK_CHECK, new EventBus.Notifier<AppObserver>() {
                @Override
                public void call() {
                    ob.notifyExit();
                }
            });
        } else {
            // No activity to wait for: release with isInternal true, then kill after 500 ms.
            releaseAppModule(true);
            EventBus.getInstance().postDelayed(500, new EventBus.Runner() {
                @Override
                public void call() {
                    Logger.log(TAG, " m:exitApp-noActivity-killed");
                    killAppProcess();
                }
            });
        }
    }

    /**
     * Tears modules down in a fixed order and is reached from both exit paths of exitApp;
     * isInternal is passed through to internalExit.
     */
    public void releaseAppModule(boolean isInternal) {
        Logger.log(TAG, " m:exitApp-releaseAppModule");
        // Playback stops before the player state is saved, so the saved state reflects the stopped
        // player.
        KwCarPlay.stopPlayback();
        KwCarPlay.saveState(PlayerStateManager.getInstance().getPlayerState());
        ModuleFacade.impl.getLocalMusicProvider().release();
        PlayerStateManager.getInstance().release();
        KaraokeManger.INSTANCE.release();
        LyricManager.release();
        // True when exitApp found no activity open, false when it waited for all activities to be
        // destroyed.
        internalExit(isInternal);
        // prineDorApp is null if initApp never ran, for example while a deferred initSelf is still
        // pending.
        if (prineDorApp != null) {
            prineDorApp.exitApp();
        }
        KwCarPlay.setStatus(0);
        SkinManager.getInstance().unregisterListener();
        KwCarPlay.destroy(this);
    }

    /**
     * 杀死App所有进程（包括远程服务进程)，保证释放内存
     */
    public void killAppProcess() {
        //注意不要使用killBackgroundProcesses方法
        ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningAppProcesses may return null or an empty list; then only the current process
        // is killed below.
        List<ActivityManager.RunningAppProcessInfo> mList = mActivityManager.getRunningAppProcesses();
        if (mList != null && !mList.isEmpty()) {
            for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : mList) {
                // Matches by substring, so processes named with the package plus a suffix such as
                // :remote are killed too; the current pid is skipped here so the loop can finish.
                if (runningAppProcessInfo.pid != android.os.Process.myPid() && runningAppProcessInfo.processName.contains(getPackageName())) {
                    android.os.Process.killProcess(runningAppProcessInfo.pid);
                }
            }
        }
        // The own process is killed last, after the others; System.exit follows as a second way to
        // end it.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }


    @Override
    public String getCarVinCode() {
        return DeviceInfo.getVinCode();
    }


    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Log.e(TAG, "");
        ImageLoader.trimMemory(this);
    }


    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        FixTransactionLargeHelper.INSTANCE.setLogCount(level);
    }


    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ModuleFacade.impl.getAdController().onConfigurationChanged(newConfig);
        // The ad controller sees every configuration change in every process; the skin updates
        // only in the main process.
        if (ProcessUtils.isMainProcess(this)) {
            SkinManager.getInstance().updateByConfigChange();
        }
    }


    /**
     * The main-activity flag is mirrored into KwCarPlay; the welcome flag below is only stored.
     */
    public static void setMainActivityShowing(boolean mainActivityShowing) {
        isMainActivityShowing = mainActivityShowing;
        KwCarPlay.setMainActivityShowing(mainActivityShowing);
    }

    public static void setWelcomeActivityShowing(boolean welcomeActivityShowing) {
        isWelcomeActivityShowing = welcomeActivityShowing;
    }

    public static boolean isMainActivityShowing() {
        return isMainActivityShowing;
    }

    @Override
    public Context getBaseContext() {
        // Pairs with attachBaseContext: when isPlaybackActive, the stored base goes through
        // ContextWrapperUtil.unwrapContext before being returned.
        if (ModuleFacade.impl.isPlaybackActive()) {
            return ContextWrapperUtil.unwrapContext(super.getBaseContext());
        } else {
            return super.getBaseContext();
        }
    }

    public static boolean isWelcomeShowing() {
        return isWelcomeActivityShowing;
    }

}
