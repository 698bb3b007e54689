/*
 * Hosts a payment web page in a translucent window using the no-background layout, and links it to
 * app-wide state. onCreateComplete does several things: it registers three EventBus listeners,
 * makes this activity the JS callback, reads the show_time and pay_vip_type extras and, when
 * show_time is positive, schedules timeoutCallback. onDestroy undoes each of those registrations
 * and removes that task. Page actions reach onResult and drive free-mode token handling through
 * AdPresenter and AdRequester, while bridge events reach jsListener. goBackOrFinish sets payDone,
 * which the delayed timeout checks so it does not close the page a second time.
 */
package cn.zenrevik.kwmusiccar.ui;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import logging.Logger;


import app.data.TrackInfo;
import app.delegate.AppDelegate;
import app.delegate.ModuleFacade;
import app.music.placeholder.SentinelHolder;
import app.player.CompositeListener;
import app.player.RecordListener;
import app.player.ToggleListener;
import app.player.event.EmptyStateListener;
import app.skin.SkinManager;

import callback.ResultCallback;

import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.base.util.JsResultUtils;
import cn.zenrevik.base.util.LeakUtils;
import cn.zenrevik.base.util.SchemeUtils;
import cn.zenrevik.base.util.StringUtils;
import cn.zenrevik.kwmusiccar.ui.dialog.DialogUtils;
import cn.zenrevik.kwmusiccar.ui.dialog.MobileLoginDialog;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;

import com.zenrevik.h5.KuwoJsBridge;

import app.activity.PlayController;
import app.activity.ToastUtil;

import ad.AdPresenter;
import freemode.FreeModeObserver;

import event.EventBus;
import event.EventKeys;

import jsbridge.JsEventListener;
import jsbridge.SimpleJsEventListener;

import app.model2.RequestResult;

import org.json.JSONObject;

import adrequest.AdRequester;

import userinfo.UserInfoHelper;

public class TranslucentWebPayActivity extends com.zenrevik.h5.ui.WebPayActivity {
    private static final String TAG = "TranslucentWebPayActivity";


    /**
     * Read from the pay_vip_type extra; only the value "super_vip" changes behaviour, in
     * goBackOrFinish, where a timed page then also calls playNext(1).
     */
    private String payVipType;
    /**
     * Capped at 180 in onCreateComplete; zero or a negative value means no timeout is scheduled.
     */
    private int showTime = 0;//时间默认为0，单位秒
    /**
     * Reset in onCreateComplete and set in goBackOrFinish; timeoutCallback reads it, so a page
     * already closed through goBackOrFinish is not closed again when the timer fires.
     */
    private boolean payDone = false;
    /**
     * True only between onResume and onPause; jsListener drops JS results while it is false.
     */
    private boolean resumed;

    /**
     * Registered under EventKeys.FINISH_PAGE; this path calls finish() directly, so payDone stays
     * unchanged and the track skip in goBackOrFinish does not happen.
     */
    private final CompositeListener closeListener = new EmptyStateListener() {
        @Override
        public void onExit() {
            TranslucentWebPayActivity.this.finish();
        }
    };
    /**
     * Registered under SentinelHolder.PLACEHOLDER_1; the toggle flag is handed to applyTheme, and
     * the finished callback does nothing.
     */
    private final RecordListener vipListener = new RecordListener() {
        @Override
        public void onRecordToggled(boolean dark) {
            applyTheme(dark);
        }

        @Override
        public void onRecordFinished() {
        }
    };

    /**
     * Posted with a delay of showTime seconds; if goBackOrFinish has already run, payDone is true
     * and the call does nothing. onDestroy removes it from the EventBus.
     */
    private EventBus.Task timeoutCallback = new EventBus.Task() {
        @Override
        public void call() {
            if (!payDone) {
                goBackOrFinish();
            }
        }
    };
    /**
     * Receives the web page's bridge events, registered under EventKeys.WEB_JS.
     */
    JsEventListener jsListener = new SimpleJsEventListener() {
        @Override
        public void onUserInfoChanged(String avatarHash) {
            UserInfoHelper.refresh();
        }

        @Override
        public void onPayLogin(@Nullable String info, @Nullable String tag) {
            Logger.debug(TAG, "onPayLogin()");
            // Any logged-in user is logged out before the login dialog opens, so the dialog is
            // shown to a logged-out session; the tag string is only passed to logout.
            if (UserInfoHelper.isLoggedIn()) {
                UserInfoHelper.logout("KwJavaScriptInterfaceEx-control_login");//退出登录
            }
            showLoginDialog(info);
        }

        @Override
        public void onToast(@Nullable String message) {
            if (!TextUtils.isEmpty(message)) {
                ToastUtil.show(message);
            }
        }

        @Override
        public void onUrlChanged(@Nullable String url) {
            // Only delegates to the default handling; no extra work happens on URL changes here.
            super.onUrlChanged(url);
        }

        @Override
        public void onJsResult(@NonNull JSONObject json, boolean fromKwAppAd) {
            // Results that arrive while the page is paused are discarded, not queued; only a
            // resumed page forwards them to JsResultUtils.
            if (!resumed)
                return;
            sendJsResult(json);
        }
    };

    private void sendJsResult(JSONObject json) {
        JsResultUtils.send(json);
    }

    /**
     * Sets or clears only FLAG_FULLSCREEN on the window's current attributes and leaves other
     * flags untouched. Writing the attributes back also leads to onWindowAttributesChanged, which
     * forwards them to the theme provider.
     */
    private void setFullscreen(boolean fullscreen) {
        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        if (fullscreen) {
            attributes.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        } else {
            attributes.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        }
        window.setAttributes(attributes);
    }

    private void showLoginDialog(final String info) {
        final MobileLoginDialog dialog = DialogUtils.showLoginDialogWithMessage(this, info);
        // A null dialog means none was shown, so no dismiss handling is attached.
        if (dialog == null) {
            return;
        }
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Only a dismiss without a completed login is reported back to the page, through
                // the JS bridge with the argument "2"; the bridge may be absent, hence the null
                // check.
                if (!dialog.isLoggedIn()) {
                    KuwoJsBridge coreWebView = getJsInterface();
                    if (coreWebView != null)
                        coreWebView.refreshWebLoginMsg("2");
                }
            }
        });
    }

    private void applyTheme(boolean dark) {
        ModuleFacade.impl.getThemeProvider().onSkinChanged(this, dark);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_web_pay_nobg;
    }


    @Override
    public boolean shouldOverrideUrl(@Nullable String url) {
        // Only this exact prefix is intercepted and handed to SchemeUtils; null URLs and all
        // others fall through to the parent's decision.
        if (url != null && url.startsWith("kuwo://")) {
            SchemeUtils.open(Uri.parse(url)); // 启动对应页面
            return true; // 阻止WebView继续加载该URL
        }
        return super.shouldOverrideUrl(url);
    }


    @Override
    protected void onPreCreate(Bundle savedInstanceState) {
        ModuleFacade.impl.getThemeProvider().onPreCreate(this, savedInstanceState);
    }

    @Override
    protected void onSuperCreated(Bundle savedInstanceState) {
        // Runs after the parent's creation. The theme provider prepares the window, and the
        // activity is attached to the app delegate. If a safe-area rectangle is returned, its four
        // insets become padding on the content root; with no rectangle the padding is left as it
        // is.
        AppDelegate appDelegate = ModuleFacade.impl;
        appDelegate.getThemeProvider().onSetupWindow(this, savedInstanceState);
        appDelegate.attachActivity(this);
        Rect safeArea = appDelegate.getSafeArea();
        if(safeArea != null){
            ViewGroup contentView = findViewById(android.R.id.content);
            contentView.setPadding(safeArea.left, safeArea.top, safeArea.right, safeArea.bottom);
        }
    }

    @Override
    public void onCreateComplete(Bundle savedInstanceState) {
        // payDone is cleared for this creation before any timeout can be scheduled below.
        payDone = false;
        setFullscreen(DeviceUtils.isFullScreen());
        // These three registrations are matched by unregister calls in onDestroy; a listener added
        // here needs a matching removal there.
        EventBus.getInstance().register(EventKeys.WEB_JS, jsListener);
        EventBus.getInstance().register(EventKeys.FINISH_PAGE, closeListener);
        EventBus.getInstance().register(SentinelHolder.PLACEHOLDER_1, vipListener);
        UserInfoHelper.refresh();
        // Makes this activity the receiver of page actions in onResult; onDestroy passes null to
        // detach it.
        registerJsCallback(this);
        // Extras are read inside a try block, so a failure keeps whatever was read before it,
        // starting from 0 and null.
        try {
            showTime = getIntent().getIntExtra("show_time", 0);
            payVipType = getIntent().getStringExtra("pay_vip_type");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 时长不超过3分钟
        showTime = Math.min(showTime, 180);
        Logger.info(TAG, StringUtils.format(" onCreate  showSuperTime:%s payVipType:%s", showTime, payVipType));
        // Example: show_time 300 is capped to 180, so the task fires after 180 * 1000 = 180000 ms;
        // a value of 0 or below schedules nothing.
        if (showTime > 0) {
            EventBus.getInstance().postDelayed(showTime * 1000, timeoutCallback);
        }
        ModuleFacade.impl.getThemeProvider().onCreated(this, savedInstanceState);
    }

    @Override
    public void onResult(JSONObject json) {
        // optString returns an empty string for a missing key, so JSON without an action matches
        // no case and is only logged.
        String action = json.optString("action");
        String freeModeToken = json.optString("token");
        Logger.info(TAG, " onJsCall json:" + json);
        switch (action) {
            case "get_free_mode_token":
                // An empty token is not stored here, so a token stored earlier in
                // AdPresenter.token is kept.
                if (StringUtils.isNotEmpty(freeModeToken)) {
                    AdPresenter.token = freeModeToken;
                }
                break;
            case "free_mode_login":
                // Observers under SentinelHolder.PLACEHOLDER_10 are sent onFreeModeLogin, and then
                // the page closes through goBackOrFinish.
                EventBus.getInstance().postToObservers(SentinelHolder.PLACEHOLDER_10, new EventBus.EventCallback<FreeModeObserver>() {
                    @Override
                    public void call() {
                        ob.onFreeModeLogin();
                    }
                });
                goBackOrFinish();
                break;
            case "exit_free_mode": {
                // Unlike get_free_mode_token, this case stores the token even when it is empty,
                // then passes it to requestFreeMode with 0 as the first argument.
                AdPresenter.token = freeModeToken;
                AdRequester.requestFreeMode(0, freeModeToken, new ResultCallback<TrackInfo>() {
                    @Override
                    public void onResult(RequestResult<TrackInfo> requestResult) {
                        if (requestResult != null && requestResult.getData() != null) {
                            TrackInfo trackInfo = requestResult.getData();
                            // Free mode is cleared only for a non-null result whose TrackInfo
                            // state is 0. The remaining time is zeroed, the presenter is stopped
                            // and reset, and a forced toast reports the close. Any other outcome
                            // changes nothing.
                            if (trackInfo.state == 0) {
                                AdPresenter.freeModeTime = 0;
                                AdPresenter.getInstance().stop();
                                AdPresenter.getInstance().reset();
                                ToastUtil.postToastForced(getString(R.string.free_mode_close));
                            }
                        }
                    }
                });
            }
            break;
            case "open_free_mode":
                // Free mode starts only when a token is already stored, from get_free_mode_token
                // or exit_free_mode.
                if (StringUtils.isNotEmpty(AdPresenter.token)) {
                    AdPresenter.getInstance().setFreeMode(true);
                    AdPresenter.getInstance().start();
                }
                break;
            case "getSpeedLock":
                ModuleFacade.impl.getThemeProvider().onSpeedLock(this);
                break;
        }
    }

    @Override
    public void showError() {
        // On a load error a forced toast is shown, and then goBack either pops web history or
        // closes the page.
        ToastUtil.postToastForced(getString(R.string.half_vip_open_error));
        goBack();
    }

    public void goBack() {
        // Web history is used first; only when there is no earlier page does the activity finish
        // and notify the theme provider. This path does not set payDone.
        if (getWebView() != null && getWebView().canGoBack()) {
            getWebView().goBack();
        } else {
            finish();
            ModuleFacade.impl.getThemeProvider().onFinish(this);
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Day/night syncing runs only when SkinManager.skinModeType is 2. The night bits of uiMode
        // decide the mode, and any value other than UI_MODE_NIGHT_YES, including undefined, counts
        // as day.
        if (SkinManager.skinModeType == 2) {
            int nightMode = newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK;
            if (nightMode != Configuration.UI_MODE_NIGHT_YES) {
                Logger.debug(TAG, "当前什么模式: 这是日间模式");
                SkinManager.getInstance().applyDeepMode(false, 2);
                // After the skin is applied, DEEP_MODE observers are told the new state.
                EventBus.getInstance().notifyObservers(EventKeys.DEEP_MODE, new EventBus.EventCallback<ToggleListener>() {
                    @Override
                    public void call() {
                        ob.onToggled(false);
                    }
                });
            } else {
                Logger.debug(TAG, "当前什么模式: 夜间模式");
                SkinManager.getInstance().applyDeepMode(true, 2);
                EventBus.getInstance().notifyObservers(EventKeys.DEEP_MODE, new EventBus.EventCallback<ToggleListener>() {
                    @Override
                    public void call() {
                        ob.onToggled(true);
                    }
                });
            }
        }
        // The theme provider receives every configuration change, whether or not the skin was
        // switched above.
        ModuleFacade.impl.getThemeProvider().onConfigurationChanged(this, newConfig);
    }

    @Override
    public void onDestroy() {
        // Teardown mirrors onCreateComplete: the JS callback is detached, the three listeners are
        // unregistered and the pending timeout task is removed.
        registerJsCallback(null);
        EventBus.getInstance().unregister(EventKeys.WEB_JS, jsListener);
        EventBus.getInstance().unregister(EventKeys.FINISH_PAGE, closeListener);
        EventBus.getInstance().unregister(SentinelHolder.PLACEHOLDER_1, vipListener);
        EventBus.getInstance().removeTask(timeoutCallback);
        LeakUtils.release(this);
        // User info is re-read on the way out, so login changes made during the payment are picked
        // up.
        UserInfoHelper.refresh();
        super.onDestroy();
        ModuleFacade.impl.getThemeProvider().onDestroy(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams params) {
        super.onWindowAttributesChanged(params);
        ModuleFacade.impl.getThemeProvider().onWindowAttributesChanged(this, params);
    }


    @Override
    public void goBackOrFinish() {
        // Setting payDone first stops timeoutCallback from running this again. The next track is
        // played only for a timed page (showTime above 0) opened with pay_vip_type "super_vip".
        // The page then finishes regardless of web history, unlike goBack.
        payDone = true;
        if (showTime > 0 && "super_vip".equals(payVipType))
            PlayController.getInstance().playNext(1);
        finish();
        ModuleFacade.impl.getThemeProvider().onFinish(this);
    }
}
