/*
 * Shows a payment web page with an optional title bar, a loading and error overlay, and a cover
 * layer, and links it to app-wide state. onCreateComplete reads the title and show_time extras,
 * schedules an automatic close, registers three EventBus listeners and the JS callback, binds the
 * title and loading views, and paints them through applyTheme. onViewsReady builds the
 * LoadStateView overlay and wires up the back and cover buttons. showError and setLoadingVisible
 * share the errorShown flag to decide when the back button stays visible. Page actions arrive in
 * onResult and bridge events in jsListener, and onDestroy undoes the registrations.
 */
package cn.zenrevik.kwmusiccar.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import logging.Logger;

import app.activity.ToastUtil;

import app.delegate.AppDelegate;
import app.delegate.ModuleFacade;
import app.music.placeholder.SentinelHolder;
import app.player.CompositeListener;
import app.player.RecordListener;
import app.player.ToggleListener;
import app.player.event.EmptyStateListener;
import app.skin.SkinManager;

import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.base.util.JsResultUtils;
import cn.zenrevik.base.util.LeakUtils;
import cn.zenrevik.base.util.NetworkUtils;
import cn.zenrevik.base.util.SchemeUtils;
import cn.zenrevik.base.util.ViewUtils;
import cn.zenrevik.kwmusiccar.ui.dialog.DialogUtils;
import cn.zenrevik.kwmusiccar.ui.dialog.MobileLoginDialog;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;

import com.zenrevik.h5.KuwoJsBridge;
import com.zenrevik.h5.KwWebView;
import com.tencent.smtt.sdk.WebView;

import event.EventBus;
import event.EventKeys;

import jsbridge.JsEventListener;
import jsbridge.SimpleJsEventListener;

import org.json.JSONObject;

import userinfo.UserInfoHelper;

public class WebPayActivity extends com.zenrevik.h5.ui.WebPayActivity {

    private View payBackground;
    private TextView loadingBackIcon;
    private TextView progressTips;
    private TextView pageTitleView;
    private TextView backIcon;
    /**
     * Both come from the key_show_title and key_title extras; when showTitle is false the top bar
     * and its back icon are hidden and pageTitle is not shown.
     */
    private boolean showTitle;
    private String pageTitle;

    /**
     * Set by showError when it reveals the back button, and cleared by the next load start in
     * setLoadingVisible or by notifyPay. While it is set, finishing a load does not hide the back
     * button.
     */
    private boolean errorShown;
    /**
     * Bound in onViewsReady; it may be missing from the layout, hence the null checks in showError
     * and setLoadingVisible.
     */
    private TextView backButton;
    private View coverView;
    private TextView fullTipView;
    /**
     * Created in onViewsReady and null before then, so applyTheme, showError and setLoadingVisible
     * check it first.
     */
    private LoadStateView loadingOverlay;
    /**
     * True only between onResume and onPause; jsListener drops JS results while it is false.
     */
    private boolean resumed;
    /**
     * Registered under EventKeys.FINISH_PAGE; the page finishes at once without stepping back
     * through web history.
     */
    private final CompositeListener closeListener = new EmptyStateListener() {
        @Override
        public void onExit() {
            WebPayActivity.this.finish();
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
            Logger.debug("WebPayActivity", "onPayLogin()");
            // Any logged-in user is logged out before the login dialog opens, so the dialog is
            // shown to a logged-out session.
            if (UserInfoHelper.isLoggedIn()) {
                UserInfoHelper.logout("KwJavaScriptInterfaceEx-onPayLogin");//退出登录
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
        public void onJsResult(@NonNull JSONObject json, boolean fromKwAppAd) {
            // Results that arrive while the page is paused are dropped, not queued.
            if (!resumed)
                return;
            sendJsResult(json);
        }
    };

    /**
     * Registered under SentinelHolder.PLACEHOLDER_1; the toggle flag drives applyTheme, and the
     * finished callback does nothing.
     */
    private RecordListener vipListener = new RecordListener() {
        @Override
        public void onRecordToggled(boolean dark) {
            applyTheme(dark);
        }

        @Override
        public void onRecordFinished() {
        }
    };

    /**
     * Repaints the page for the given mode in four steps: overlay colours, then the cover and page
     * backgrounds, then five text views coloured through SkinManager, and last the theme provider.
     * It runs at the end of onCreateComplete with the current night mode, and again whenever the
     * PLACEHOLDER_1 listener fires. Any view not yet bound at that point is passed as null.
     */
    private void applyTheme(boolean dark) {
        if (loadingOverlay != null) {
            loadingOverlay.refreshColors();
        }
        // 设置背景颜色
        if (dark) {
            ViewUtils.setBackgroundColorRes(R.color.deep_background, coverView, payBackground);
        } else {
            ViewUtils.setBackgroundColorRes(R.color.main_background_color, coverView, payBackground);
        }
        // 设置按钮文字颜色
        if (dark) {
            // 深色模式下的颜色
            int darkColor = SkinManager.getInstance().getColor(R.color.icon_top_color_deep);
            ViewUtils.setTextColor(darkColor, backIcon, backButton, pageTitleView, loadingBackIcon, progressTips);
        } else {
            // 浅色模式下的颜色
            int lightColor = SkinManager.getInstance().getColor(R.color.icon_top_color);
            ViewUtils.setTextColor(lightColor, backIcon, backButton, pageTitleView, loadingBackIcon, progressTips);
        }
        ModuleFacade.impl.getThemeProvider().onSkinChanged(this, dark);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_web_pay;
    }

    @Override
    public boolean shouldOverrideUrl(@Nullable String url) {
        // Only this exact prefix is intercepted and opened through SchemeUtils; null URLs and all
        // others go to the parent's decision.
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
        // The theme provider prepares the window and the activity is attached to the app delegate.
        // If a safe-area rectangle is returned, its insets become padding on the content root;
        // otherwise the padding is left as it is.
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
        WebView webView = getWebView();
        // Without a WebView nothing below runs: no timer, no listeners, no JS callback and no view
        // binding.
        if (webView == null) {
            return;
        }
        Intent intent = getIntent();
        // Local here. The scheduled task calls goBackOrFinish, which is goBack, so on timeout the
        // page steps back in web history if it can and finishes only otherwise.
        int showTime = 0;
        if (intent != null) {
            showTitle = intent.getBooleanExtra("key_show_title", false);
            pageTitle = intent.getStringExtra("key_title");
            showTime = intent.getIntExtra("show_time", 0);
        }
        // 时长不超过3分钟
        showTime = Math.min(showTime, 180);
        // Example: show_time 300 is capped to 180, giving a delay of 180000 ms; 0 or a negative
        // value schedules nothing.
        if (showTime > 0) {
            EventBus.getInstance().postDelayed(showTime * 1000, new EventBus.Task() {
                @Override
                public void call() {
                    goBackOrFinish();
                }
            });
        }
        setFullscreen(DeviceUtils.isFullScreen());
        // These three registrations are matched by unregister calls in onDestroy; a listener added
        // here needs a matching removal there.
        EventBus.getInstance().register(EventKeys.WEB_JS, jsListener);
        EventBus.getInstance().register(SentinelHolder.PLACEHOLDER_1, vipListener);
        EventBus.getInstance().register(EventKeys.FINISH_PAGE, closeListener);
        UserInfoHelper.refresh();
        // Enables DOM storage in the web view's settings before the page is used.
        webView.getSettings().setDomStorageEnabled(true);
        // Makes this activity the receiver of page actions in onResult; onDestroy passes null to
        // detach it.
        registerJsCallback(this);
        payBackground = findViewById(R.id.activity_web_pay_bg);
        View ll_top = findViewById(R.id.rl_top);
        pageTitleView = findViewById(R.id.tv_title_name1);
        backIcon = findViewById(R.id.iv_back1);
        // With a title the top bar and its back icon become visible, and the icon steps back
        // through goBack; without one both are removed from the layout.
        if (showTitle) {
            ViewUtils.setVisibility(View.VISIBLE, ll_top, backIcon);
            ViewUtils.setText(pageTitle, pageTitleView);
            backIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goBack();
                }
            });
        } else {
            ViewUtils.setVisibility(View.GONE, ll_top, backIcon);
        }

        loadingBackIcon = findViewById(R.id.iv_back_loading);
        // The loading view's back icon uses the same goBack as the title bar: web history first,
        // then finish.
        ViewUtils.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        }, loadingBackIcon);


        progressTips = findViewById(R.id.tv_progress_tips);

        // Paints the views just bound using the current night mode; the overlay and back button
        // are painted only if onViewsReady has already created them.
        applyTheme(SkinManager.getInstance().isNightMode());

        ModuleFacade.impl.getThemeProvider().onCreated(this, savedInstanceState);
    }

    /**
     * Runs after the parent has set up its views; this is where the overlay, the back button and
     * the cover layer are created and wired.
     */
    @Override
    public void onViewsReady() {
        super.onViewsReady();
        WebPayActivity activity = this;
        View parentView = findViewById(R.id.activity_web_pay);
        // The overlay's retry action calls onRetryTap, which calls reloadOnNetwork.
        loadingOverlay = new LoadStateView(parentView, activity::onRetryTap);

        backButton = findViewById(R.id.iv_back);
        if (backButton != null) {
            backButton.setOnClickListener(v -> activity.onBackClick(v));
        }

        Logger.debug("WebPayActivity", "onViewCreated");
        coverView = findViewById(R.id.fl_cover);
        fullTipView = findViewById(R.id.tv_full_tip);
        // 覆盖层点击事件：空处理，阻止事件穿透
        coverView.setOnClickListener(v -> onCoverClick(v));
        // 覆盖层返回按钮点击
        View coverBackBtn = findViewById(R.id.iv_cover_back);
        // The cover's back button finishes the activity directly, without stepping back through
        // web history.
        coverBackBtn.setOnClickListener(v -> activity.onCoverBackClick(v));
    }

    @Override
    public void onResult(JSONObject json) {
        Logger.info("WebPayActivity", "callback json:" + json);
        String action = json.optString("action");
        switch (action) {
            case "control_back":
                goBackOrFinish();
                break;
            case "getSpeedLock":
                ModuleFacade.impl.getThemeProvider().onSpeedLock(this);
                break;
        }
    }

    @Override    // 触摸事件交由模块处理
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Every touch goes to the cache provider together with a callback into superDispatchTouch.
        // The provider's return value is the result, and the event reaches the normal view
        // hierarchy only if the provider calls that callback.
        return ModuleFacade.impl.getCacheProvider().dispatchTouchEvent(this, event, ev -> WebPayActivity.this.superDispatchTouch(ev));
    }

    /**
     * Exposes the default Activity dispatch to the provider's callback.
     */
    private Boolean superDispatchTouch(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void showError() {
        // After the parent's error handling, the back button is revealed and errorShown is set.
        // The overlay then shows a tap-to-retry state when a network is connected, or its
        // network-error state when not.
        super.showError();
        if (backButton != null) {
            backButton.setVisibility(View.VISIBLE);
            errorShown = true;
        }
        if (loadingOverlay != null) {
            if (NetworkUtils.isConnected()) {
                loadingOverlay.showStateWithIcon(R.drawable.default_network_errortip_nor,
                        "加载失败",
                        "请点击屏幕重试");
            } else {
                loadingOverlay.showNetworkError();
            }
        }
    }

    @Override
    public void setLoadingVisible(boolean loading, String url) {
        // Example: showError makes the back button visible and sets errorShown. A retry calls this
        // with loading true, which hides the overlay state and clears errorShown. When loading
        // ends (false), the back button is hidden again. Without a prior error, every load end
        // hides it.
        super.setLoadingVisible(loading, url);
        if (loadingOverlay != null && loading) {
            loadingOverlay.hideState();
        }
        if (!errorShown) {
            if (!loading && backButton != null) {
                backButton.setVisibility(View.GONE);
            }
        } else {
            if (loading) {
                errorShown = false;
            }
        }
    }

    @Override
    public void notifyPay(String url, String title, boolean showQuestion) {
        // Starts a new instance of the runtime class with the URL, title and question flag as
        // extras. No key_show_title extra is added, so the new page's title bar stays hidden.
        Intent intent = new Intent(this, getClass());
        intent.putExtra("key_url", url);
        intent.putExtra("key_title", title);
        intent.putExtra("key_show_quesytion", showQuestion);
        startActivity(intent);
        errorShown = false;
    }

    private void onRetryTap() {
        // Retry from the overlay reloads through the parent's reloadOnNetwork.
        reloadOnNetwork();
    }

    private void onBackClick(View v) {
        goBack();
    }

    private static void onCoverClick(View v) {
    }

    private void onCoverBackClick(View v) {
        finish();
    }


    private void sendJsResult(JSONObject json) {
        JsResultUtils.send(json);
    }

    /**
     * Sets or clears only FLAG_FULLSCREEN and leaves the other window flags as they were; writing
     * the attributes back also reaches onWindowAttributesChanged.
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
                // Only a dismiss without a completed login reports back to the page through the JS
                // bridge with "2"; the bridge may be absent, hence the null check.
                if (!dialog.isLoggedIn()) {
                    KuwoJsBridge coreWebView = getJsInterface();
                    if (coreWebView != null)
                        coreWebView.refreshWebLoginMsg("2");
                }
            }
        });
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Syncing runs only when SkinManager.skinModeType is 2; any night value other than
        // UI_MODE_NIGHT_YES, including undefined, counts as day, and DEEP_MODE observers are told
        // the result.
        if (SkinManager.skinModeType == 2) {
            int nightMode = newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK;
            if (nightMode != Configuration.UI_MODE_NIGHT_YES) {
                Logger.debug("WebPayActivity", "当前什么模式: 这是日间模式");
                SkinManager.getInstance().applyDeepMode(false, 2);
                EventBus.getInstance().notifyObservers(EventKeys.DEEP_MODE, new EventBus.EventCallback<ToggleListener>() {
                    @Override
                    public void call() {
                        ob.onToggled(false);
                    }
                });
            } else {
                Logger.debug("WebPayActivity", "当前什么模式: 夜间模式");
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
        // switched.
        ModuleFacade.impl.getThemeProvider().onConfigurationChanged(this, newConfig);
    }

    @Override
    public void onDestroy() {
        // Undoes the registrations made in onCreateComplete; the theme provider is told before the
        // parent's onDestroy runs.
        registerJsCallback(null);
        EventBus.getInstance().unregister(EventKeys.WEB_JS, jsListener);
        EventBus.getInstance().unregister(SentinelHolder.PLACEHOLDER_1, vipListener);
        EventBus.getInstance().unregister(EventKeys.FINISH_PAGE, closeListener);
        LeakUtils.release(this);
        UserInfoHelper.refresh();
        ModuleFacade.impl.getThemeProvider().onDestroy(this);
        super.onDestroy();
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration newConfig) {
        super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig);
        // Multi-window changes, like onStart, onStop and attribute changes below, are passed to
        // the theme provider after the default handling.
        ModuleFacade.impl.getThemeProvider().onMultiWindowModeChanged(this, isInMultiWindowMode, newConfig);
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        ModuleFacade.impl.getThemeProvider().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        ModuleFacade.impl.getThemeProvider().onStop(this);
    }

    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams params) {
        super.onWindowAttributesChanged(params);
        ModuleFacade.impl.getThemeProvider().onWindowAttributesChanged(this, params);
    }

    /**
     * Steps back in web history when possible, otherwise finishes; no theme-provider onFinish call
     * is made on this path.
     */
    public void goBack() {
        Logger.info("WebPayActivity", "back");
        KwWebView webView = getWebView();
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void goBackOrFinish() {
        // Closing here is the same as goBack, so the timeout task, control_back and any other
        // caller of goBackOrFinish pop web history before leaving.
        goBack();
    }
}
