/*
 * Launch screen that chooses the first page and runs app startup. If startup already finished in
 * this process, onCreate forwards to the main page or the existing MainActivity, or goes to basic
 * mode or the privacy check. Otherwise it shows the splash layout and runs the privacy check,
 * which leads to initApp or basic mode. initApp validates the launch intent, starts the app
 * delegate and both players, starts the splash ad, and polls every 500 ms. The ad callbacks and
 * the poll both end in jumpToMain, which navigates at most once per instance. Open cache-clear
 * confirmation blocks that navigation, and onDestroy releases the ad manager and suppresses the
 * privacy listener.
 */
package cn.zenrevik.kwmusiccar.ui;

import logging.Logger;

import app.ui.ThreadHelper;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import crash.CrashFilter;

import app.splash.SplashAdView;

import account.PlayerManager;

import app.delegate.AppDelegate;
import app.delegate.ModuleFacade;

import app.model.AdEntity;

import app.player.CompositeListener;
import app.player.event.EmptyStateListener;

import app.ui2.ActivityExtKt;

import cn.zenrevik.application.App;
import cn.zenrevik.base.util.CacheUtils;
import cn.zenrevik.base.util.DeviceInfo;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.base.util.DisplayUtils;
import cn.zenrevik.base.util.FileUtils;
import cn.zenrevik.base.util.LeakUtils;
import cn.zenrevik.base.util.PathUtil;
import cn.zenrevik.kwmusiccar.KwApp;
import cn.zenrevik.kwmusiccar.KwCarPlay.KwCarPlay;
import cn.zenrevik.kwmusiccar.basic.BasicModeActivity;
import cn.zenrevik.kwmusiccar.ui.dialog.DialogUtils;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import cn.zenrevik.mod.ad.ISplashAdMgr;

import app.activity.ToastUtil;

import permission.PermissionHelper;

import splashad.SplashAdManager;

import startup.StartupLog;

import action.ActionUtils;

import mode.BasicMode;

import event.EventBus;
import event.EventKeys;

import cache.CacheManager;

import imageloader.ImageLoader;

public class WelcomeActivity extends BaseActivity {
    /**
     * Static and volatile so it outlives this activity and is visible across threads; jumpToMain
     * sets it, and later launches in the same process read it to skip startup.
     */
    public static volatile boolean initFinished = false;
    /**
     * Upper bound in milliseconds for the ad poll before navigation happens anyway.
     */
    private static int adTimeoutMs = 5000;
    /**
     * Zero means not yet recorded; the poll fills it in if initApp did not.
     */
    private long startTime;
    /**
     * While true, jumpToMain does not navigate. The cache dialog sets it and clears it right
     * before exiting the app.
     */
    private boolean clearingCache = false;
    private SplashAdView adView = null;
    /**
     * Attached to the APP_EXIT event in onCreate and detached in onDestroy; an app exit only
     * finishes this screen.
     */
    private final CompositeListener splashAdListener = new EmptyStateListener() {
        @Override
        public void onAppExit() {
            onAdFinished();
        }
    };

    /**
     * For the four external launch actions, a "kuwo_key" extra must pass KwApp.hasRightKey or the
     * screen finishes. An intent with no extras skips that check. A true return means startup
     * should continue.
     */
    private boolean checkLaunchIntent() {
        String action = getIntent().getAction();
        if (!TextUtils.isEmpty(action)) {
            if (action.equals("cn.zenrevik.kwmusicauto.action.STARTAPP") ||
                    action.equals("cn.zenrevik.kwmusicauto.action.PLAY_MUSIC") ||
                    action.equals("cn.zenrevik.kwmusicauto.action.SEARCH_MUSIC") ||
                    action.equals("cn.zenrevik.kwmusicauto.action.vip.PLAY_ALL_MUSIC")) {

                Bundle extras = getIntent().getExtras();
                if (extras != null) {
                    String key = extras.getString("kuwo_key");
                    if (!KwApp.hasRightKey(key)) {
                        finish();
                        return false;
                    }
                }
            }
        }
        if (initFinished) {
            jumpToMain(MainActivity.class, "初始化已完成，跳转");
            return false;
        }
        return true;
    }

    private void exitApp() {
        finish();
        Logger.info("WelcomeActivity", " m:exitApp ");
        KwApp.getInstance().exitApp();
    }

    private void initApp() {
        Logger.info("WelcomeActivity", "initOnCreate");
        ThreadHelper.INSTANCE.init();
        // Recorded before the intent check so the ad poll measures its timeout from the start of
        // initApp.
        startTime = SystemClock.elapsedRealtime();

        if (!checkLaunchIntent()) {
            return;
        }

        final AppDelegate delegate = ModuleFacade.impl;

        delegate.getThemeProvider().applyTheme(this);
        delegate.onAppStart();
        PlayerManager.getMain().prepare();
        PlayerManager.getAux().prepare();

        CrashFilter.setDeviceId(this, DeviceInfo.getDeviceId());
        CrashFilter.setChannel(this, DeviceInfo.getChannel());

        StartupLog startupLog = StartupLog.INSTANCE;
        startupLog.onInitStart();

        final View view = findViewById(R.id.root_view);
        Logger.info("WelcomeActivity", "view: " + view);

        final SplashAdManager adManager = SplashAdManager.INSTANCE;

        adManager.getAdMgr().prepare();

        // The ad view is bound only when root_view exists; the ad manager is started either way.
        if (view != null) {
            SplashAdView splashAdView = new SplashAdView(WelcomeActivity.this);
            splashAdView.bindViews(view);
            adView = splashAdView;
            adManager.getAdMgr().setAdView(splashAdView);
        }
        adManager.getAdMgr().setOnSplashAdShowListener(this::onSplashAdState);
        adManager.getAdMgr().start();

        // 轮询等待广告就绪，超时后直接跳转
        EventBus.getInstance().postDelayed(initFinished ? 0 : 500, new EventBus.Task() {
            @Override
            public void call() {
                // Re-posts itself every 500 ms until the ad reports finished or the timeout
                // passes. For example, checks run at dt 500, 1000, ... 5000; at 5000 the jump
                // happens anyway. A screen already finishing (app exit, back) stops the poll
                // without a jump.
                if (isFinishing()) {
                    return;
                }
                long dt;
                if (startTime == 0) {
                    startTime = SystemClock.elapsedRealtime();
                }
                dt = Math.abs(SystemClock.elapsedRealtime() - startTime);
                boolean isAddFinish = adManager.getAdMgr().isAdFinish();
                Logger.info("WelcomeActivity", "isAddFinish: " + isAddFinish);
                if (!isAddFinish && dt < adTimeoutMs) {
                    EventBus.getInstance().postDelayed(500, this);
                } else {
                    if (!isAddFinish) {
                        Logger.warn("WelcomeActivity", "广告初始化展示未完成");
                        // On timeout the ad manager is told the ad is no longer showing before
                        // navigation leaves this screen.
                        adManager.getAdMgr().setAdShowing(false);
                    }

                    jumpToMain(MainActivity.class, "循环判断后跳转："
                            + ",广告初始完成:" + isAddFinish
                            + ",dt:" + dt);
                }
            }
        });

        startupLog.mark("activityInitOnCreate");
    }

    /**
     * Copies this screen's intent data into the basic-mode intent, then finishes and sends the
     * startup log.
     */
    private void jumpToBasicMode() {
        Intent intent = new Intent(this, BasicModeActivity.class);
        ActivityExtKt.copyIntentData(this, intent);
        startActivity(intent);
        finish();
        Logger.info("WelcomeActivity", "sendAppStartLog: jump2Basic");

        StartupLog.INSTANCE.sendAppStartLog();
    }

    private boolean jumped = false;

    /**
     * jumped is set before the clearingCache check. A call made while the cache dialog is open
     * therefore still uses up the single jump, and later calls return early. Direct actions open
     * the next page at once; all others wait 100 ms on the event bus.
     */
    private void jumpToMain(Class<?> clazz, String reason) {
        if (jumped) {
            return;
        }
        jumped = true;
        if (clearingCache) {
            Logger.info("WelcomeActivity", "正在显示清除缓存弹框，不跳转主页");
            return;
        }
        KwCarPlay.notifyAppStarted();
        // Set here so any later onCreate in this process takes the already-initialized branch.
        initFinished = true;

        final Intent intent = new Intent(this, clazz);
        ActivityExtKt.copyIntentData(this, intent);
        if (!ActionUtils.isDirectAction(getIntent().getAction())) {
            EventBus.getInstance().postDelayed(100, new EventBus.Task() {
                @Override
                public void call() {
                    startWithIntent(intent);
                }
            });
        } else {
            startWithIntent(intent);
        }

        Logger.info("WelcomeActivity", "sendAppStartLog: " + reason);

        StartupLog.INSTANCE.sendAppStartLog();
    }

    private void onSplashAdState(AdEntity ad, ISplashAdMgr.OnSplashAdShowListener.State state) {
        switch (state) {
            // The ad URLs go into this activity's intent before jumpToMain, because jumpToMain
            // copies the intent data into the next page's intent.
            case OpenAd:
                if (ad != null) {
                    getIntent().putExtra("web_url", ad.getWebUrl());
                    getIntent().putExtra("img_url", ad.getImgUrl());
                }
                jumpToMain(MainActivity.class, "跳过广告");
                break;
            case NoAd:
                jumpToMain(MainActivity.class, "广告是否展示: false");
                break;
            case Finish:
            case Skip:
                jumpToMain(MainActivity.class, "广告是否展示: true");
                break;
            default:
                break;
        }
    }

    private void applyFullscreenSetting() {
        setFullscreen(DeviceUtils.isFullscreen());
    }

    private void checkPolicyThenInit() {
        showPrivacyPolicy();
    }

    /**
     * The delegate's handleIntent result decides whether the privacy check applies at all. If no
     * dialog ends up on screen, initApp runs right away. Otherwise agree runs initApp and disagree
     * opens basic mode.
     */
    private void showPrivacyPolicy() {
        final AppDelegate delegate = ModuleFacade.impl;

        boolean policyVisit = delegate.handleIntent(getIntent());

        Logger.info("WelcomeActivity", "showPolicy: " + policyVisit);

        // Undoes the suppressPolicy call made by an earlier instance's onDestroy; without it
        // showPrivacyIfNeeded would always return false.
        PrivacyPolicy.setSkipPrivacy(false);
        boolean showPolicy = false;
        if (policyVisit) {
            StartupLog.INSTANCE.onPrivacyShow();
            showPolicy = PrivacyPolicy.showPrivacyIfNeeded(
                WelcomeActivity.this,
                    new PrivacyPolicy.PolicyListener() {
                @Override
                public void onAgreed() {
                    StartupLog.INSTANCE.onPrivacyDone();
                    initApp();
                }

                @Override
                public void onDisagreed() {
                    StartupLog.INSTANCE.onPrivacyDone();
                    Logger.info("WelcomeActivity", "AppPrivacyPolicy onDisAgree");
                    jumpToBasicMode();
                }
            });
        }
        if (!showPolicy) {
            Logger.info("WelcomeActivity", "go initOnCreate");
            initApp();
        }
    }

    private void startWithIntent(Intent intent) {
        final AppDelegate delegate = ModuleFacade.impl;
        delegate.openNextPage(WelcomeActivity.this, intent);
    }

    private void setFullscreen(boolean fullScreen) {
        Logger.info("WelcomeActivity", "[setFullscreen] " + fullScreen);

        Window window = getWindow();
        WindowManager.LayoutParams winParams = window.getAttributes();

        // Fullscreen adds the window flag plus layout-stable and hide-navigation system UI flags.
        // The else branch clears only the window flag.
        if (fullScreen) {
            winParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            this.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        } else {
            winParams.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        }

        window.setAttributes(winParams);
    }

    public void onAdFinished() {
        finish();
    }

    /**
     * Both dialog buttons end in exitApp. The positive button shows a toast, waits 300 ms, clears
     * the named caches, directories, image cache and other stored data, then exits. clearingCache
     * is set after the dialog is shown, so navigation stays blocked until a button is pressed.
     */
    public void onClearCacheClick(View view) {
        DialogUtils.showConfirmDialog(this, getString(R.string.dialog_title),
                "是否要清除缓存?", "清除缓存", getString(R.string.exit), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE: {
                                Toast toast = Toast.makeText(WelcomeActivity.this,
                                        "正在清理数据，清理完成后程序自动退出。", Toast.LENGTH_SHORT);
                                ToastUtil.showToast(toast);
                                toast.show();

                                EventBus.getInstance().postDelayed(300, new EventBus.Task() {
                                    @Override
                                    public void call() {
                                        CacheManager.getInstance().clear("ARTISTPIC_CACHE");

                                        CacheManager.getInstance().clear("SMALLPIC_CACHE");

                                        CacheManager.getInstance().clear("MVPIC_CACHE");

                                        CacheManager.getInstance().clear("QUKU_CACHE");

                                        PathUtil.clearDir(17);
                                        PathUtil.clearDir(7);
                                        FileUtils.deleteDir(PathUtil.getDir(26));

                                        CacheManager.getInstance().clear("LYRICS_CACHE");

                                        CacheUtils.clearAll();

                                        ImageLoader.clearCache(App.getInstance());

                                        PathUtil.clearDir(31);

                                        dialog.dismiss();

                                        clearingCache = false;

                                        exitApp();
                                    }
                                });
                            }
                            break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                dialog.dismiss();

                                clearingCache = false;

                                exitApp();
                                break;

                            default:
                                break;
                        }
                    }
                }).setCancelable(false);

        clearingCache = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.d("WelcomeActivity", "onCreate()");
        final AppDelegate delegate = ModuleFacade.impl;

        // The theme provider's onPreCreate runs before super.onCreate, and onCreated runs after
        // it.
        delegate.getThemeProvider().onPreCreate(this, savedInstanceState);
        StartupLog startupLog = StartupLog.INSTANCE;

        startupLog.onCreateStart();
        super.onCreate(savedInstanceState);

        delegate.getThemeProvider().onCreated(this, savedInstanceState);

        EventBus.getInstance().attach(EventKeys.APP_EXIT, splashAdListener);
        DeviceUtils.addFullscreenCallback(this::applyFullscreenSetting);

        // When startup already finished, there are three routes. A first launch goes straight to
        // the main page. If a MainActivity exists, the copied intent is handed to it and this
        // screen finishes. Otherwise the screen goes to basic mode or back through the privacy
        // check.
        if (initFinished) {
            if (delegate.isFirstLaunch()) {
                Logger.info("WelcomeActivity", "onCreate()-initFinished-isJumpMain");
                jumpToMain(MainActivity.class, "初始化已完成跳转");
            } else if (MainActivity.getInstance() != null) {
                Logger.d("WelcomeActivity", "onCreate()-initFinished-1");
                delegate.getThemeProvider().applyTheme(this);
                Intent intent = new Intent();
                ActivityExtKt.copyIntentData(this, intent);
                MainActivity.getInstance().onNewIntent(intent);

                finish();
            } else {
                boolean isBasicMode = BasicMode.INSTANCE.isEnabled();
                Logger.d("WelcomeActivity", "onCreate()-initFinished-2, isBasicMode:" + isBasicMode);
                if (isBasicMode) {
                    jumpToBasicMode();
                } else {
                    showPrivacyPolicy();
                }
            }
            return;
        }

        // With basic mode on, no layout is set and startup is skipped.
        if (BasicMode.INSTANCE.isEnabled()) {
            jumpToBasicMode();
            return;
        }

        Logger.d("WelcomeActivity", "onCreate()-3");
        setContentView(R.layout.welcome_ad);
        DisplayUtils.init(this);
        startupLog.mark("activityOnCreateInit");

        DeviceInfo.init(this);

        // Display and device info are initialized first, because the privacy check can call
        // initApp synchronously.
        checkPolicyThenInit();

        delegate.getThemeProvider().onCreateFinished(this, savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        PermissionHelper.unregister(this);
        // Stops a still-open privacy dialog from calling back into this destroyed activity and
        // blocks further dialogs until setSkipPrivacy(false).
        PrivacyPolicy.suppressPolicy();

        LeakUtils.release(this);

        EventBus.getInstance().detach(EventKeys.APP_EXIT, splashAdListener);

        SplashAdManager adManager = SplashAdManager.INSTANCE;
        adManager.getAdMgr().release();
        // The ad manager is released and its show listener cleared, so later ad state changes do
        // not reach this instance.
        adManager.getAdMgr().setOnSplashAdShowListener(null);

        if (adView != null) {
            adView.release();
        }
        adView = null;

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // KwApp's showing flag follows onPause and onResume, so it is true only while this screen
        // is in the foreground.
        KwApp.setWelcomeActivityShowing(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        KwApp.setWelcomeActivityShowing(true);
    }
}
