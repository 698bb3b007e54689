/*
 * Runs the login dialog. Its pager holds an optional QR-scan page backed by a WebView, an
 * account/password page and a phone-code page, and every user action is forwarded to a
 * LoginPresenter, which reads input values back through the getters and drives loading and toasts
 * through callbacks. onCreate resets the login flag, attaches the event-bus observers and builds
 * everything in a fixed order: pages and pager first, then field binding and WebView setup, then
 * theme colors. Show, dismiss and cancel callbacks pass through wrapper listeners, so the dialog
 * can report statistics and detach observers as well as call any listener set from outside. Login
 * results arrive over the event bus: success closes the dialog and a failure toasts a cleaned-up
 * message, while detaching from the window tears down the WebView, the JS bridge and the link
 * spans.
 */
package cn.zenrevik.kwmusiccar.ui.dialog;

import userinfo.UserInfoHelper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import appevent.AppEventKeys;

import app.player.RecordListener;

import event.EventBus;
import event.EventKeys;

import check.AppLoginChecker;

import cn.zenrevik.application.App;
import cn.zenrevik.base.uilib.ToastHelper;
import cn.zenrevik.base.util.ChargeUtils;
import cn.zenrevik.base.util.ClickUtils;
import cn.zenrevik.base.util.DeviceInfo;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.base.util.DimenUtils;
import cn.zenrevik.base.util.KeyboardUtils;
import cn.zenrevik.base.util.LoginJsonUtils;
import cn.zenrevik.base.util.NetworkUtils;
import cn.zenrevik.base.util.StringUtils;
import cn.zenrevik.base.util.ViewUtils;
import cn.zenrevik.base.utils.X5WebManager;
import cn.zenrevik.kwmusiccar.KwApp;
import cn.zenrevik.kwmusiccar.ui.PrivacyPolicy;
import cn.zenrevik.kwmusiccar.ui.indicator.KwIndicator;
import cn.zenrevik.kwmusiccar.ui.view.ClearEditText;
import cn.zenrevik.kwmusiccar.ui.view.EditTextSilenceViewGroup;
import cn.zenrevik.kwmusiccar.ui.view.VerificationCodeView;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import cn.zenrevik.mod.scanlogin.JsInterface;

import com.zenrevik.h5.KwSslError;
import com.zenrevik.h5.KwSslErrorHandler;
import com.zenrevik.h5.KwWebResourceError;
import com.zenrevik.h5.KwWebResourceRequest;
import com.zenrevik.h5.KwWebResourceResponse;
import com.zenrevik.h5.KwWebView;
import com.zenrevik.h5.WebViewHost;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import app.activity.LoginDialogPatternUtil;
import app.activity.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import logging.DebugLog;
import logging.Logger;

import login.LoginObserver;
import login.SimpleLoginObserver;

import app.model2.VipInfo;

import app.delegate.ModuleFacade;

import org.json.JSONObject;

import app.skin.SkinManager;

import stats.StatisticsHelper;

import tabs.IndicatorStyle;

import tabstyle.IndicatorConfig;

import app.player.event.EmptyUserListener;

import skinview.SkinViewHelper;

import webclient.DelegatingWebViewClient;

import kotlin.Unit;

/**
 * MobileLoginDialog 登录对话框。
 *
 * 这是登录流程的“面板层”，负责：
 * - 创建 Dialog、绑定 UI、切换 Tab 页；
 * - 初始化扫码页 WebView 和自定义 JS Bridge；
 * - 接 LoginPresenter 的业务结果；
 * - 处理主题切换回调和页面统计。
 */
public class MobileLoginDialog extends KwBaseDialog implements LoginView, LoginTipView, WebViewHost {
    private static final String TAG = "MobileLoginDialog";
    /**
     * 扫码登录 H5 页地址，包括线上和测试环境（日间/夜间）
     */
    private final String urlOnline = "https://h5app.example/m/newcarlogin/loginQrcode.html?";
    /**
     * The night variants ask the page for night mode through the query. createScanUrl picks one of
     * these four prefixes, and each already ends in ? or &, so parameters are appended straight
     * after it.
     */
    private final String urlOnlineNight = "https://h5app.example/m/newcarlogin/loginQrcode.html?bg=black&nightMode=1&";
    private final String urlTest = "https://h5app-test.example/m/newcarlogin/loginQrcode.html?";
    private final String urlTestNight = "https://h5app-test.example/m/newcarlogin/loginQrcode.html?nightMode=1&";
    /**
     * Static and shared by all instances, and read only when a login result is reported: 0 reports
     * as scan, 1 as account and any other value, including the starting -1, as quick login.
     */
    public static int loginType = -1; // 0 扫码登录 1 账号登录 其他 快捷登录
    private View scanView;
    private View loginView;
    private View registView;
    private KwWebView webView;
    private View webCover;//扫码页加载时显示的遮罩
    /**
     * Created in setupWebView and registered as the page's JavaScript bridge, told about theme
     * toggles by appObserver, and released in onDetachedFromWindow.
     */
    private JsInterface jsInterface;
    private ClearEditText loginNameEdit;
    private ClearEditText loginPswEdit;
    private TextView rememberText;//记住密码
    private TextView forgetPswText;//忘记密码
    private TextView loginButton;//登录按钮
    private ImageView rememberCheck;//记住密码选择按钮
    private TextView protocolText;//用户协议
    private ClearEditText phoneEdit;
    private ClearEditText msgCodeEdit;
    private TextView registButton;
    private TextView registProtocolText;
    private VerificationCodeView codeView;
    private ImageView acceptCheck;
    private ImageView reLoginCheck;
    private String source;
    private LoginPresenter presenter;
    /**
     * Reset to false on every onCreate and set true only by a successful login result that arrives
     * while the dialog is showing; isLoggedIn reports it.
     */
    private boolean loggedIn;
    /**
     * 本框的loading对话框
     */
    private ToastHelper loadingDialog = null;

    /**
     * updateCoverState compares its argument against this flag, so a call with the current state
     * is ignored. coverTip keeps the last non-empty tip passed for showing and keeps the default
     * text until one arrives.
     */
    private boolean coverShown = false;
    private String coverTip = "此场景暂时不可用";

    /**
     * 页面切换指示器
     */
    private KwIndicator indicator;

    /**
     * 对话框上顶部控件(tab)的适配器
     */
    private IndicatorStyle tabAdapter;

    /**
     * 页面控件
     */
    private ViewPager viewPager;

    /**
     * 页面集合
     */
    private List<View> pageViews;

    /**
     * 顶部栏title集合
     */
    private List<String> titles;

    /**
     * 最外层布局
     */
    private View bgView;
    private View secBgView;

    /**
     * 加载控件
     */
    private View loadingLayout;
    private TextView loadingText;
    private ImageView loadingImage;
    private SpannableStringBuilder registPolicyText, loginPolicyText;

    private EditTextSilenceViewGroup silenceGroup;
    private View coverLayout;
    private TextView coverTipText;
    private View restrictionView;

    /**
     * Both onCreate and onAttachedToWindow attach, and dismiss, cancel and window detach all
     * detach. This flag keeps the three event-bus observers registered at most once and makes
     * repeated detaches harmless.
     */
    private boolean observing = false;

    /**
     * 页面配置
     */
    private VipInfo loginConfig;

    /**
     * 二维码状态父布局
     */
    private View stateLayout;

    /**
     * 二维码状态提示
     */
    private TextView stateNameText;

    private int cornerRadius;

    /**
     * 用户页面底部文案
     */
    private TextView bottomDescText;

    /**
     * 页面统计参数
     */
    private Map<String, String> statParams = new HashMap<>();

    @Override
    public void notifyPay(@Nullable String url, @Nullable String title, boolean showQuestion) {

    }

    @Override
    public void onClose() {

    }

    @Override
    public void onLoadUrl(@Nullable String url) {

    }

    @Override
    public void setLoading(boolean loading) {

    }

    @Override
    public boolean isLoggedIn() {
        return loggedIn;
    }

    @Override
    public @Nullable KwWebView getWebView() {
        return webView;
    }

    @Override
    public @NonNull Map<String, String> getStatParams() {
        // Returns the live map rather than a copy, so entries a caller puts in it show up in every
        // later statistics report.
        return statParams;
    }

    @Override
    public void showToast(String msg) {
        ToastUtil.postToastForced(msg);
    }

    @Override
    public void showResetPswTip() {
        // Shows a one-button confirm dialog telling the user to reset the password on the phone
        // app; the button only dismisses it.
        DialogUtils.showConfirmDialog(getContext(), "悦音提示", "请登录手机版悦音进行密码重置", "确定", new
                DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    @Override
    public void hideLoadingDialog() {
        // The helper stays null until showLoading first creates it, so hiding before any loading
        // was shown does nothing.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    private void reloadScanQr() {
        // Reached by tapping the QR state layout that a load error leaves visible. Without network
        // it only toasts and leaves that layout in place.
        if (!NetworkUtils.isConnected()) {
            ToastUtil.postToastForced("网络异常");
            return;
        }
        if (webView != null) {
            webView.setVisibility(View.VISIBLE);
            // Loads a freshly built URL after 200 ms, so device and theme values are current. The
            // field is checked again inside the task because destroyWebView may have nulled it in
            // the meantime.
            EventBus.getInstance().postDelayed(200, new EventBus.Task() {

                @Override
                public void call() {
                    if (MobileLoginDialog.this.webView != null) {
                        MobileLoginDialog.this.webView.loadUrl(createScanUrl());
                    }
                }
            });
        }
    }

    private void initDialog() {
        // initViews must finish before the wrappers are installed. The wrappers go in through
        // super because this class overrides the three setters to store outside listeners inside
        // the wrappers instead of on the Dialog.
        initViews();
        super.setOnCancelListener(cancelListener);
        super.setOnShowListener(showListener);
        super.setOnDismissListener(dismissListener);
        Logger.info(TAG, "init");
    }

    public MobileLoginDialog(Context context) {
        super(context);
    }

    /**
     * 获取Dialog对话框的尺寸
     */
    private int[] computeDialogSize() {
        // A size supplied by ModuleFacade is used as is. Otherwise the width comes from a fixed
        // dimension and the height from a portrait or landscape dimension, and each is capped at
        // four fifths of the screen.
        int[] size = ModuleFacade.impl.getDialogSize(this);
        if (size != null) {
            return size;
        }
        size = new int[2];
        boolean isVertical = DeviceUtils.isPortrait(true, KwApp.getInstance());
        size[0] = getContext().getResources().getDimensionPixelSize(R.dimen.x500);
        if (isVertical) {
            size[1] = getContext().getResources().getDimensionPixelSize(R.dimen.login_dialog_ver_height);
        } else {
            size[1] = getContext().getResources().getDimensionPixelSize(R.dimen.login_dialog_height);
        }

        // Example: on a 1920x720 screen the caps are 1536 and 576 px, so a 600 px landscape height
        // becomes 576 while a 500 px width is kept.
        int maxWidth = DeviceInfo.screenWidth * 4 / 5;
        int maxHeight = DeviceInfo.screenHeight * 4 / 5;

        if (size[0] > maxWidth) {
            size[0] = maxWidth;
        }

        if (size[1] > maxHeight) {
            size[1] = maxHeight;
        }
        return size;
    }

    public MobileLoginDialog(Context context, String src) {
        // The source is only used by createScanUrl, which appends it as fromsrc when it is
        // non-empty.
        this(context);
        source = src;
    }

    /**
     * 绑定Dialog View的事件
     */
    @SuppressLint("JavascriptInterface")
    private void bindViews() {
        /**
         * 登录 UI 不持有业务状态机，所有动作都转发给 presenter。
         * 这样 Dialog 只负责渲染和用户输入。
         */
        presenter = new LoginPresenter(this, getContext());
        loginNameEdit = loginView.findViewById(R.id.loginName);
        loginPswEdit = loginView.findViewById(R.id.loginPsw);
        loginButton = loginView.findViewById(R.id.btnLogin);
        loginButton.setBackground(SkinManager.getInstance().getDrawable(R.drawable.btn_batch_operation_add_selector));
        loginButton.setTextColor(SkinManager.getInstance().getColor(R.color.text_color_mobielogin));
        loginButton.setOnClickListener(clickListener);
        rememberCheck = loginView.findViewById(R.id.checkRemberPsw);
        // Remember-password starts selected each time the views are bound; isRememberPswChecked
        // reports this selection to the presenter.
        rememberCheck.setSelected(true);
        rememberCheck.setOnClickListener(clickListener);
        rememberText = loginView.findViewById(R.id.tvRemberPsw);
        rememberText.setOnClickListener(clickListener);
        protocolText = loginView.findViewById(R.id.tv_user_protocol);
        forgetPswText = loginView.findViewById(R.id.forgetPsw);
        forgetPswText.setOnClickListener(clickListener);
        //注册
        phoneEdit = registView.findViewById(R.id.phoneNum);
        msgCodeEdit = registView.findViewById(R.id.msgCode);
        registProtocolText = registView.findViewById(R.id.tv_user_protocol);
        registButton = registView.findViewById(R.id.btnRegist);
        registButton.setBackground(SkinManager.getInstance().getDrawable(R.drawable.btn_batch_operation_add_selector));
        registButton.setTextColor(SkinManager.getInstance().getColor(R.color.text_color_mobielogin));
        registButton.setOnClickListener(clickListener);
        codeView = registView.findViewById(R.id.btnGetCode);
        codeView.setOnClickListener(clickListener);
        ViewUtils.setTextBold(true, codeView);
        acceptCheck = registView.findViewById(R.id.checkAccept);
        acceptCheck.setOnClickListener(clickListener);
        // The re-login check is looked up on the account page, not the phone page, even though it
        // is bound after the phone fields.
        reLoginCheck = loginView.findViewById(R.id.check_re_login);
        reLoginCheck.setOnClickListener(clickListener);

        // A saved login name prefills the account field; an empty or null value leaves the field
        // blank.
        String loginName = presenter.getSavedLoginName();
        if (!TextUtils.isEmpty(loginName)) {
            loginNameEdit.setText(loginName);
        }

        // scanView is null when initTabs found WebView unavailable. Every scan-page field then
        // stays null, and later code such as applyTheme and updateCoverState must tolerate that.
        if (scanView != null) { // init webview ，扫码登录 web
            webCover = scanView.findViewById(R.id.webview_cover);
            webView = scanView.findViewById(R.id.webview);

            coverLayout = scanView.findViewById(R.id.fl_cover);
            coverTipText = coverLayout.findViewById(R.id.tv_full_tip);
            // This cover has no back action, so its back icon is made invisible but still takes up
            // its space.
            coverLayout.findViewById(R.id.iv_cover_back).setVisibility(View.INVISIBLE);
            coverLayout.setBackgroundResource(R.drawable.shap_login_dialog_tip_cover_bg);

            stateLayout = scanView.findViewById(R.id.layout_state);
            stateLayout.setOnClickListener(clickListener);
            stateLayout.setClickable(true);

            stateNameText = scanView.findViewById(R.id.tv_name);

            loadingLayout = scanView.findViewById(R.id.layout_loading);
            loadingImage = scanView.findViewById(R.id.iv_loading);
            loadingText = scanView.findViewById(R.id.tv_loading);
            restrictionView = scanView.findViewById(R.id.cover_restriction);
        }
        // Both builders are kept so onDetachedFromWindow can clear their spans, whose click
        // handlers reference this dialog.
        loginPolicyText = setPrivacyText(protocolText);
        registPolicyText = setPrivacyText(registProtocolText);
        // setupWebView ends by calling updateCoverState(coverShown, ...) while the flag is still
        // false. That call returns at the unchanged-state check, so the cover views are not
        // touched there.
        setupWebView();
        // Flipping the flag defeats the unchanged-state early return. The flag goes from false to
        // true, and updateCoverState(false) then passes the check, stores false again, unsilences
        // the inputs and makes the cover invisible.
        coverShown = !coverShown;
        updateCoverState(!coverShown, coverTip);
    }

    private void initViews() {

        // The bottom-tip configuration is read once per build. updateBottomTip treats a null value
        // as having no tip at all.
        loginConfig = LoginDialogPatternUtil.INSTANCE.getVipInfo();

        Context context = getContext();
        View dialogView = View.inflate(context, R.layout.dialog_mobie_login, null);
        Window window = getWindow();
        if (window != null) {
            // A transparent window background lets the layout's own backgrounds show instead of
            // the default dialog frame.
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }

        secBgView = dialogView.findViewById(R.id.v_sec_bg);
        bottomDescText = dialogView.findViewById(R.id.tv_bom_desc);
        bgView = dialogView.findViewById(R.id.v_bg);
        // The cast requires the layout root to be an EditTextSilenceViewGroup; updateCoverState
        // switches its silence on and off with the cover.
        silenceGroup = (EditTextSilenceViewGroup) dialogView;
        silenceGroup.setOnSilenceListener(null);

        int[] size = computeDialogSize();
        setContentView(dialogView, new ViewGroup.LayoutParams(size[0], size[1]));

        cornerRadius = context.getResources().getDimensionPixelSize(R.dimen.x120);

        View closeView = dialogView.findViewById(R.id.login_close);
        closeView.setOnClickListener(clickListener);

        // Order matters: initTabs inflates the pages that bindViews looks fields up in, and
        // applyTheme colors the fields that bindViews found.
        initTabs(dialogView);

        bindViews();

        applyTheme();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Dismiss and cancel detach the observers, and a dialog shown again does not run onCreate
        // a second time, so they are attached again here; the observing flag makes a repeated
        // attach a no-op.
        attachObserversIfNeeded();
        loginDialogShowing = true;
        Logger.log(TAG, "onAttachedToWindow isShow");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //每次创建dialog 都要初始化一下是否登录的状态
        loggedIn = false;
        attachObserversIfNeeded();
        initDialog();
    }

    @Override
    public void onDetachedFromWindow() {
        // Stops the verification-code countdown so it does not keep running after the views are
        // gone.
        if (codeView != null) {
            codeView.cancel();
        }
        // destroyWebView removes the bridge from the page before jsInterface itself is released.
        destroyWebView();
        if (jsInterface != null) {
            jsInterface.Releace();
        }

        // 释放隐私政策文字的处理
        clearSpans(loginPolicyText);
        clearSpans(registPolicyText);

        loginDialogShowing = false;
        detachObserversIfNeeded();
        super.onDetachedFromWindow();
    }

    /**
     * 设置清除图标
     *
     * @param res   图标资源
     * @param views 输入框
     */
    public void setClearIcon(int res, ClearEditText... views) {
        // Each non-null field gets a clear icon from SkinManager, bounded to a square of the login
        // input size; null entries, such as fields from a page that was never bound, are skipped.
        if (views != null) {
            for (ClearEditText v : views) {
                if (v != null) {
                    Drawable drawable = SkinManager.getInstance().getDrawable(res);
                    int width = DimenUtils.getPixelSize(KwApp.getInstance(), R.dimen.login_input_text);
                    drawable.setBounds(0, 0, width, width);
                    v.setClearDrawable(drawable);

                }
            }
        }
    }

    @Override
    public void show() {
        // Showing goes through the app's dialog queue rather than straight to Dialog.show; the
        // queue is given a lambda that calls showIfAvailable.
        ModuleFacade.impl.getDialogQueue().enqueue(this, 1, () -> {
            return showIfAvailable();
        });
    }

    private Unit showIfAvailable() {
        // superShow runs only if runIfLoginAvailable accepts it, and a false result leaves the
        // dialog hidden with just a warning. The method returns null because the Kotlin lambda
        // expects a Unit result.
        if (!ModuleFacade.impl.runIfLoginAvailable(() -> superShow())) {
            Logger.warn(TAG, "[show] login is not available");
        }
        return null;
    }

    /**
     * 直接显示对话框
     */
    private void superShow() {
        // Calls Dialog.show directly, bypassing this class's queued show override.
        super.show();
        Logger.log(TAG, "[show]");
    }

    /**
     * 设置取消回调
     */
    @Override
    public void setOnCancelListener(@Nullable DialogInterface.OnCancelListener listener) {
        // The Dialog's own slot holds the wrapper installed in initDialog, so an outside listener
        // is stored inside the wrapper, which forwards to it.
        cancelListener.listener = listener;
    }

    /**
     * 设置消失回调
     */
    @Override
    public void setOnDismissListener(@Nullable DialogInterface.OnDismissListener listener) {
        dismissListener.listener = listener;
    }

    /**
     * 设置显示回调
     */
    @Override
    public void setOnShowListener(@Nullable DialogInterface.OnShowListener listener) {
        showListener.listener = listener;
    }

    private void destroyWebView() {
        // Works on a local copy. Any exception is logged and swallowed, and if one occurs before
        // the last step the field stays set.
        KwWebView kwWebView = webView;
        if (kwWebView == null) return;
        try {
            // Loading is stopped and the bridge and both clients are removed first, so no page
            // callback or script call reaches this dialog while it is being destroyed.
            kwWebView.stopLoading();
            kwWebView.removeJavascriptInterface("KuwoInterface");
            kwWebView.setWebViewClient(null);
            kwWebView.setWebChromeClient(null);
            try {
                kwWebView.setLayerType(View.LAYER_TYPE_NONE, null);
            } catch (Throwable t) {
                Logger.debug(TAG, "setLayerType error " + t);
            }
            kwWebView.removeAllViews();
            // Cache and history are cleared only when a user is logged in at teardown; a dialog
            // closed without a login keeps them.
            if (UserInfoHelper.isLoggedIn()) {
                Logger.debug(TAG, " login success,clear webview cache");
                kwWebView.clearCache(true);
                kwWebView.clearHistory();
            }
            kwWebView.destroy();
            webView = null;
        } catch (Throwable t) {
            Logger.debug(TAG, "destroyWebViewSafely error " + t);
        }
    }

    private void resetScanTip(int position) {
        // 切到扫码页时收起输入法
        if (position == 0) {
            KeyboardUtils.hideSoftInput(bgView);
        }
    }

    private void handleLoginJson(JSONObject json) {
        LoginJsonUtils.handle(json);
    }

    private void updateBottomTip(int position) {
        // When the config's type equals its default type, the tip hides on page 0 and shows on
        // other pages. Any other type shows the tip on every page, and a null config leaves the
        // tip as it is.
        if (loginConfig != null) {
            if (loginConfig.getType().equals(loginConfig.getDefaultType())) {
                if (position == 0) {
                    ViewUtils.setVisibility(View.GONE, bottomDescText);
                } else {
                    setBottomTip(loginConfig.getDesc(), loginConfig.getUrl());
                }
            } else {
                setBottomTip(loginConfig.getDesc(), loginConfig.getUrl());
            }
        }
    }

    private SpannableStringBuilder setPrivacyText(TextView textView) {
        final Context context = this.getContext();
        final String kuwoName = App.getInstance().getString(R.string.app_privacy_policy_kw_policy);
        // Each span opens its policy page through the presenter; SafeClickableSpan drops any click
        // that ClickUtils rejects.
        ClickableSpan kuwoSpan = new SafeClickableSpan() {
            @Override
            public void onSafeClick(@NonNull View widget) {
                presenter.openWebPage(context, kuwoName, PrivacyPolicy.getUserPrivacyUrl(true));
            }
        };
        final String privacyName = App.getInstance().getString(R.string.app_privacy_policy_user_privacy);
        ClickableSpan privacySpan = new SafeClickableSpan() {
            @Override
            public void onSafeClick(@NonNull View widget) {
                presenter.openWebPage(context, privacyName, PrivacyPolicy.getPrivacyUrl(true));
            }
        };

        // Both names are formatted into the content and then found with indexOf, so each link
        // covers the first occurrence of its name. For example, a name of length 6 found at index
        // 10 gets a span from 10 to 16.
        String content = App.getInstance().getString(R.string.app_privacy_policy_login_content, kuwoName, privacyName);
        SpannableStringBuilder ssb = new SpannableStringBuilder(content);
        // 设置文字超链接
        int linkStart = content.indexOf(kuwoName);
        ssb.setSpan(kuwoSpan, linkStart, linkStart + kuwoName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        int privacyStart = content.indexOf(privacyName);
        ssb.setSpan(privacySpan, privacyStart, privacyStart + privacyName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        textView.setText(ssb);
        // LinkMovementMethod is what lets the ClickableSpans react to taps inside a TextView.
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        return ssb;
    }

    private String createScanUrl() {
        String model = Build.MODEL;
        // Spaces are stripped from the model used for devType, so "Car Unit A" becomes "CarUnitA";
        // dev_name sends DeviceInfo.model unchanged.
        if (model.contains(" ")) {
            model = model.replaceAll(" ", "");
        }
        String dieviceId = DeviceInfo.getDeviceId();
        // A null or empty device ID is sent as 0.
        if (TextUtils.isEmpty(dieviceId)) {
            dieviceId = "0";
        }

        // 适配夜间模式
        boolean isNightMode = SkinManager.getInstance().isNightMode();

        String url = "";
        if (isNightMode) {
            url = urlOnlineNight;
        } else {
            url = urlOnline;
        }
        // A debug server replaces the choice with the matching test URL, keeping the night or day
        // selection made above.
        if (KwApp.getInstance().isDebugServer()) {
            if (isNightMode) {
                url = urlTestNight;
            } else {
                url = urlTest;
            }
        }

        StringBuilder builder = new StringBuilder();

        // Values are concatenated without URL encoding, and urlencode=0 is sent along with them.
        // The prefix already ends in ? or &, so the first parameter needs no separator.
        builder.append(url)
                .append("apiversion=")
                .append(4)
                .append("&dev_id=").append(dieviceId)
                .append("&dev_name=").append(DeviceInfo.model)
                .append("&urlencode=0")
                .append("&src=").append(DeviceInfo.SOURCE)
                .append("&packageName=").append(DeviceInfo.getPackageName())
                .append("&packageSign=").append(DeviceInfo.getSignature())
                .append("&devResolution=" + DeviceInfo.screenWidth + "*" + DeviceInfo.screenHeight)
                .append("&from=android_car")
                .append("&devType=").append(model)
                .append("&sx=").append(DeviceInfo.getSx())
                .append("&version=" + DeviceInfo.VERSION);

        Logger.debug("TAg", "TextUtils.isEmpty(src):" + TextUtils.isEmpty(source) + " ,src:" + source);
        if (!TextUtils.isEmpty(source)) {
            builder.append("&fromsrc=").append(source);
        }

        Logger.info(TAG, "createScanUrl:" + builder);
        return builder.toString();
    }

    private void setupWebView() {
        // With no scan page the field is null. Returning here also skips the page-change listener
        // and the initial bottom-tip call at the end of this method.
        if (webView == null) {
            Logger.warn(TAG, "webview is null");
            return;
        }
        if (X5WebManager.INSTANCE.isTencentWebView(webView)) {
            Logger.log(TAG, "webview is [X5WebView]");
        } else {
            Logger.log(TAG, "webview is [SystemWebView]");
        }
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);//声明webview支持javascript
        settings.setSupportZoom(false);//不支持缩放
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setLoadWithOverviewMode(true);

        // 在打开h5的地方做处理。原有的Ua加上/ kuwopage，h5拿到后自行处理。
        String ua = settings.getUserAgentString();
        settings.setUserAgentString(ua + "/ kuwopage");

        // The bridge is registered under the same name that destroyWebView later removes.
        jsInterface = new JsInterface(this);
        webView.addJavascriptInterface(jsInterface, "KuwoInterface");//註冊js js调用android
        webView.resumeTimers();

        // The first load is deferred by 200 ms through the event bus, and the task checks the
        // field again in case the dialog was torn down first.
        EventBus.getInstance().postDelayed(200, new EventBus.Task() {

            @Override
            public void call() {
                if (MobileLoginDialog.this.webView != null) {
                    MobileLoginDialog.this.webView.loadUrl(createScanUrl());
                }
            }
        });

        webView.setKwWebViewClient(new DelegatingWebViewClient(webView) {
            // A per-load error flag. It is reset when a page starts, set by a resource error, and
            // read when the page finishes to decide whether the cover can be removed.
            private boolean hasError;

            @Override
            public boolean shouldOverrideRequest(@Nullable KwWebView kwWebView, @Nullable KwWebResourceRequest kwWebResourceRequest) {
                // handleScheme decides whether the dialog takes over a URL. A true result stops
                // the WebView from loading it; otherwise the delegate's default handling applies.
                if (kwWebResourceRequest != null && kwWebResourceRequest.getUrl() != null && MobileLoginDialog.this.handleScheme(kwWebResourceRequest.getUrl().toString())) {
                    return true;
                }
                return super.shouldOverrideRequest(kwWebView, kwWebResourceRequest);
            }

            @Override
            public boolean shouldOverrideUrl(@Nullable KwWebView kwWebView, @Nullable String url) {
                return MobileLoginDialog.this.handleScheme(url);
            }

            @Override
            public void onPageStarted(KwWebView kwWebView, String url, Bitmap favicon) {
                super.onPageStarted(kwWebView, url, favicon);
                DebugLog.print(TAG, "onPageStarted:" + url);
                hasError = false;
                // The cover and the loading animation hide the QR area until the page finishes.
                // The cast assumes the loading image holds an AnimationDrawable.
                webCover.setVisibility(View.VISIBLE);
                if (loadingLayout != null) {
                    SkinViewHelper.hide(stateLayout);
                    SkinViewHelper.show(loadingLayout);
                    AnimationDrawable anim = (AnimationDrawable) loadingImage.getDrawable();
                    if (anim != null) {
                        anim.start();
                    }
                }
            }

            @Override
            public void onPageFinished(KwWebView kwWebView, String url) {
                super.onPageFinished(kwWebView, url);
                //如果加载完成了，就去掉封面
                DebugLog.print(TAG, "onPageFinished:" + url);
                // The loading layout always hides here, but after a resource error during this
                // load the cover and state layout stay up, leaving the tap-to-refresh prompt
                // visible.
                SkinViewHelper.hide(loadingLayout);
                if (!hasError) {
                    webCover.setVisibility(View.GONE);
                    SkinViewHelper.hide(stateLayout);
                }
            }

            @Override
            public void onReceivedError(KwWebView kwWebView, int errorCode, String description, String failingUrl) {
                super.onReceivedError(kwWebView, errorCode, description, failingUrl);
                // Only logged: this path does not set hasError, so the cover is still removed when
                // the page finishes.
                DebugLog.print(TAG, "[onReceivedError]:" + errorCode + ", " + description + ", " + failingUrl);
            }

            @Override
            public void onReceivedResourceError(KwWebView kwWebView, KwWebResourceRequest request, KwWebResourceError error) {
                super.onReceivedResourceError(kwWebView, request, error);
                // On API 23 and above, with a non-null error, the code and description are logged;
                // otherwise the error object itself, possibly null, is logged.
                if (error != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Logger.info(TAG, "[onReceivedError] error:" + error.getErrorCode() + ", " + error.getDescription());
                } else {
                    Logger.info(TAG, "[onReceivedError] error:" + error);
                }
                // 加载失败时显示二维码状态布局，供用户点击刷新
                hasError = true;
                SkinViewHelper.hide(loadingLayout);
                SkinViewHelper.show(stateLayout);
            }

            @Override
            public void onReceivedHttpError(KwWebView kwWebView, KwWebResourceRequest request, KwWebResourceResponse errorResponse) {
                super.onReceivedHttpError(kwWebView, request, errorResponse);
                if (errorResponse == null) {
                    Logger.warn(TAG, "[onReceivedHttpError] errorResponse is null");
                    return;
                }
                DebugLog.print(TAG, "onReceivedHttpError:" + errorResponse.getStatusCode() + ", " + errorResponse.getReasonPhrase());
            }

            @Override
            public void onReceivedSslError(KwWebView kwWebView, KwSslErrorHandler sslErrorHandler, KwSslError sslError) {
                super.onReceivedSslError(kwWebView, sslErrorHandler, sslError);
                DebugLog.print(TAG, "onReceivedSslError:" + (sslError == null ? "" : sslError.toString()));
            }

        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }

            @Override
            public void onProgressChanged(WebView kwWebView, int newProgress) {
                super.onProgressChanged(kwWebView, newProgress);
            }

        });

        // On each page change the bottom tip is updated, and the soft keyboard is hidden when the
        // first page is selected.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                Logger.log(TAG, "[onPageSelected] position:" + position);
                updateBottomTip(position);
                resetScanTip(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // The flag is still false here, so this call returns at the unchanged-state check;
        // bindViews applies the real cover state right after this method returns.
        updateCoverState(coverShown, coverTip);
        // Sets the tip for the page shown first.
        updateBottomTip(0);
    }

    private void initTabs(View dialogView) {
        // Instantiate a ViewPager and a PagerAdapter.
        viewPager = dialogView.findViewById(R.id.viewPager);

        tabAdapter = new IndicatorStyle(getContext()) {
            @Override
            protected IndicatorConfig createIndicatorConfig() {
                return new IndicatorConfig.Builder()
                        .setLineHeight(DimenUtils.getPixelSize(getContext(), R.dimen.x5))
                        .setRoundRect(true)
                        .setLineWidth(DimenUtils.getPixelSize(getContext(), R.dimen.x30))
                        .setYOffset(DimenUtils.getPixelSize(getContext(), R.dimen.x1))
                        .setMode(2)
                        .setRoundRadius(DimenUtils.getPixelSize(getContext(), R.dimen.x3))
                        .setStartInterpolator(new AccelerateDecelerateInterpolator())
                        .setEndInterpolator(new DecelerateInterpolator())
                        .build();
            }

            @Override
            protected CharSequence getTitle(int index) {
                // Titles fall back to the base adapter while the list is empty. The list is filled
                // later in initTabs, before bindViewPager.
                if (titles != null && titles.size() > 0) {
                    return titles.get(index);
                } else {
                    return super.getTitle(index);
                }
            }
        };
        float normalTextSize = getContext().getResources().getDimension(R.dimen.login_dlg_tab_size);
        // Selected tabs use the same text size as normal tabs; only the colors set in applyTheme
        // tell them apart.
        float selectedTextSize = normalTextSize;
        tabAdapter.setTextSize(normalTextSize, selectedTextSize);
        indicator = dialogView.findViewById(R.id.indicator);
        indicator.setTabAdapter(tabAdapter);
        pageViews = new ArrayList<>();

        /**
         * 扫码登录页面，如果WebView不可用，则只加载账号密码和快捷登录
         * 终止扫码登录和JS逻辑加载
         */
        if (AppLoginChecker.isWebViewAvailable()) {
            scanView = View.inflate(getContext(), R.layout.fragment_login_scan, null);
        } else {
            Logger.debug(TAG, "WebView check fail");
        }
        loginView = View.inflate(getContext(), R.layout.fragment_login, null);
        registView = View.inflate(getContext(), R.layout.fragment_mobie_regist, null);

        // Page order is scan, account, phone, or account, phone when the scan page is missing. The
        // titles are added in the same order, so titles entry i names page i.
        if (scanView != null) {
            pageViews.add(scanView);
        }
        pageViews.add(loginView);
        pageViews.add(registView);

        //Set up an adapter for the tabs
        LoginPagerAdapter pagerAdapter = new LoginPagerAdapter(pageViews, getContext());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        // A limit of 2 keeps every page attached from any position when there are at most three
        // pages, so typed input survives switching tabs.
        viewPager.setOffscreenPageLimit(2);
        titles = new ArrayList<>();
        if (scanView != null) {
            titles.add("扫码登录");
        }
        titles.add("账号登录");
        titles.add("快捷登录");
        indicator.bindViewPager(viewPager);
    }

    /**
     * 更新底部菜单
     *
     * @param desc 描述
     * @param url  页面地址
     */
    private void setBottomTip(String desc, final String url) {
        // An empty or null desc hides the tip. Otherwise the text shows, and a tap opens the given
        // URL through ChargeUtils.
        if (!TextUtils.isEmpty(desc)) {
            ViewUtils.setVisibility(View.VISIBLE, bottomDescText);
            ViewUtils.setText(desc, bottomDescText);
            ViewUtils.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ChargeUtils.jumpToUrl(url);
                }
            }, bottomDescText);
        } else {
            ViewUtils.setVisibility(View.GONE, bottomDescText);
        }
    }

    private void applyTheme() {
        // Runs at build time and on every theme toggle from appObserver. Both branches set the
        // same views, so switching back and forth fully repaints the dialog; null scan-page views
        // are passed through to ViewUtils.
        Context context = getContext();
        boolean isNightMode = SkinManager.getInstance().isNightMode();
        if (isNightMode) {
            ViewUtils.setBackgroundResource(R.drawable.shape_black_login_dialog_bg, bgView, stateLayout);
            ViewUtils.setTextColor(context.getResources().getColor(R.color.kw_common_cl_white_alpha_60), bottomDescText);
            ViewUtils.setBackgroundResource(R.drawable.shape_black_login_dialog_sec_bg, secBgView);
            if (tabAdapter != null) {
                tabAdapter.setSelectedTextColor(R.color.kw_color_white);
                tabAdapter.setNormalTextColor(R.color.deep_text_c2);
            }
        } else {
            ViewUtils.setBackgroundResource(R.drawable.shape_white_login_dialog_bg, bgView, stateLayout);
            ViewUtils.setTextColor(context.getResources().getColor(R.color.kw_common_cl_black_alpha_60), bottomDescText);
            ViewUtils.setBackgroundResource(R.drawable.shape_white_login_dialog_sec_bg, secBgView);

            if (tabAdapter != null) {
                tabAdapter.setSelectedTextColor(R.color.kw_color_black);
                tabAdapter.setNormalTextColor(R.color.shallow_text_c2);
            }
        }

        if (tabAdapter != null && viewPager != null)
            tabAdapter.setCurrentIndex(viewPager.getCurrentItem());

        if (isNightMode) {
            ViewUtils.setBackgroundResource(R.drawable.deep_webview_cover, webCover);
            ViewUtils.setBackgroundResource(R.color.dialog_bg_deep, webView);
            ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.deep_text_c1), loginNameEdit, loginPswEdit, phoneEdit, msgCodeEdit);
            setClearIcon(R.drawable.ic_delete, loginNameEdit, loginPswEdit, phoneEdit);
            ViewUtils.setHintTextColor(SkinManager.getInstance().getColor(R.color.deep_text_c1), loginNameEdit, loginPswEdit, phoneEdit, msgCodeEdit);
            ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.deep_text_c1), codeView);

            ViewUtils.setSkinBackground(R.drawable.login_edit_text_shape, loginNameEdit, loginPswEdit, phoneEdit, msgCodeEdit, codeView);
            ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.deep_text_c2), protocolText, rememberText, forgetPswText, registProtocolText);
            ViewUtils.setImageResource(R.drawable.select_batch_operation_deep_selector, acceptCheck, reLoginCheck, rememberCheck);
            ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.kw_common_cl_white_alpha_60), stateNameText, loadingText);
        } else {
            ViewUtils.setBackgroundResource(R.drawable.shallow_webview_cover, webCover);
            ViewUtils.setBackgroundResource(R.color.dialog_bg_shallow, webView);
            ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.shallow_text_c1), loginNameEdit, loginPswEdit, phoneEdit, msgCodeEdit);
            setClearIcon(R.drawable.shallow_ic_delete, loginNameEdit, loginPswEdit, phoneEdit);
            ViewUtils.setHintTextColor(SkinManager.getInstance().getColor(R.color.shallow_text_c3_1), loginNameEdit, loginPswEdit, phoneEdit, msgCodeEdit);
            ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.shallow_text_c1), codeView);
            ViewUtils.setSkinBackground(R.drawable.shallow_login_edit_text_shape, loginNameEdit, loginPswEdit, phoneEdit, msgCodeEdit, codeView);
            ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.shallow_text_c2), protocolText, rememberText, forgetPswText, registProtocolText);
            ViewUtils.setImageResource(R.drawable.select_batch_operation_selector, acceptCheck, reLoginCheck, rememberCheck);
            ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.kw_common_cl_black_alpha_60), stateNameText, loadingText);
        }
    }

    /**
     * Forwards to any outside show listener, then reports the page-in statistic on every show.
     */
    private class ShowListenerWrapper implements DialogInterface.OnShowListener {
        private DialogInterface.OnShowListener listener;

        @Override
        public void onShow(DialogInterface dialog) {
            if (listener != null) {
                listener.onShow(dialog);
            }
            reportPageIn();
        }
    }

    /**
     * Clears the showing flag and detaches observers before forwarding, so event delivery stops
     * however the dialog is dismissed.
     */
    private class DismissListenerWrapper implements DialogInterface.OnDismissListener {
        private DialogInterface.OnDismissListener listener;

        @Override
        public void onDismiss(DialogInterface dialog) {
            loginDialogShowing = false;
            detachObserversIfNeeded();
            if (listener != null) {
                listener.onDismiss(dialog);
            }
        }
    }

    /**
     * Cancel also detaches and then reports a cancel statistic after the outside listener runs.
     * Whichever of cancel and dismiss runs second finds observing already false and detaches
     * nothing.
     */
    private class CancelListenerWrapper implements DialogInterface.OnCancelListener {
        private DialogInterface.OnCancelListener listener;

        @Override
        public void onCancel(DialogInterface dialog) {
            loginDialogShowing = false;
            detachObserversIfNeeded();
            if (listener != null) {
                listener.onCancel(dialog);
            }
            reportCancelLogin();
        }
    }

    /**
     * These wrapper instances last for the dialog's whole life; the setter overrides only replace
     * their inner listener.
     */
    private final DismissListenerWrapper dismissListener = new DismissListenerWrapper();

    private final CancelListenerWrapper cancelListener = new CancelListenerWrapper();

    private final ShowListenerWrapper showListener = new ShowListenerWrapper();

    // 扫码登录和账号密码快捷登录的按钮
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Taps are routed by view ID. Check marks only toggle their selection, which the
            // presenter later reads through the is...Checked getters, and the action buttons call
            // the presenter.
            switch (v.getId()) {
                case R.id.login_close:// 取消登录 - 关闭对话框
                    dismiss();
                    break;
                case R.id.checkRemberPsw:
                case R.id.tvRemberPsw:// 记住密码 check/text 点击互相联动
                    rememberCheck.setSelected(!rememberCheck.isSelected());
                    break;
                case R.id.check_re_login:
                    reLoginCheck.setSelected(!reLoginCheck.isSelected());
                    break;
                case R.id.forgetPsw:// 忘记密码按钮
                    presenter.dismissLoading();
                    break;
                case R.id.btnLogin: // 账号密码登录
                    presenter.onLoginClicked();
                    break;
                case R.id.checkAccept: // 手机验证码登录 check
                    acceptCheck.setSelected(!acceptCheck.isSelected());
                    break;
                case R.id.btnRegist: // 手机验证码登录
                    presenter.onPhoneLoginClicked();
                    break;
                case R.id.btnGetCode: // 手机验证码页获取验证码按钮
                    presenter.onSendCodeClicked();
                    break;
                case R.id.layout_state: // 二维码点击
                    reloadScanQr();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 显示loading
     *
     * @param message 提示文字
     */
    @Override
    public void showLoading(String message) {
        // The loading helper is created once and reused. Touches outside it do not cancel it, and
        // each call replaces the message before showing.
        if (loadingDialog == null) {
            loadingDialog = new ToastHelper(this.getContext());
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        loadingDialog.setMessage(message);
        loadingDialog.show();
    }

    /**
     * 登录结果监听
     */
    private LoginObserver loginObserver = new SimpleLoginObserver() {
        // Login JSON from the event bus goes to LoginJsonUtils whether or not isRegister is set.
        @Override
        public void onLoginJson(@NonNull JSONObject json, boolean isRegister) {
            handleLoginJson(json);
        }
    };

    /**
     * 深色模式切换监听
     */
    private final RecordListener appObserver = new RecordListener() {

        @Override
        public void onRecordFinished() {

        }

        // Registered under the app-mode key. Each toggle repaints the dialog through applyTheme
        // and, when the bridge exists, forwards the flag to the page.
        @Override
        public void onRecordToggled(boolean isRecording) {
            applyTheme();

            if (jsInterface != null) {
                jsInterface.notifyDeepSwitch(isRecording);
            }
        }
    };

    /**
     * Called from onCreate and onAttachedToWindow; the flag prevents registering the three
     * observers twice.
     */
    private void attachObserversIfNeeded() {
        if (this.observing) {
            return;
        }
        Logger.warn(TAG, "[attachObsIfNeeded] " + getActivity());
        observing = true;
        EventBus.getInstance().attach(EventKeys.LOGIN, loginObserver);
        EventBus.getInstance().attach(AppEventKeys.APP_MODE, appObserver);
        EventBus.getInstance().attach(EventKeys.USER_INFO, userInfoObserver);
    }

    /**
     * Called from dismiss, cancel and window detach; after the first call, the flag makes each
     * further call a no-op until the next attach.
     */
    private void detachObserversIfNeeded() {
        if (!this.observing) {
            return;
        }
        Logger.warn(TAG, "[detachObsIfNeeded]");
        observing = false;
        EventBus.getInstance().detach(EventKeys.LOGIN, loginObserver);
        EventBus.getInstance().detach(AppEventKeys.APP_MODE, appObserver);
        EventBus.getInstance().detach(EventKeys.USER_INFO, userInfoObserver);
    }

    /**
     * Serves the prebuilt page views directly. instantiateItem adds the view at a position and
     * returns that view as its key, and isViewFromObject matches keys by identity.
     */
    public class LoginPagerAdapter extends PagerAdapter {

        private List<View> views;
        private Context context;

        public LoginPagerAdapter(List<View> viewList, Context ctx) {
            this.views = viewList;
            this.context = ctx;
        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            // Removal uses the list entry at the position rather than the passed object; both are
            // the same view.
            container.removeView(views.get(position));
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            container.addView(views.get(position));
            return views.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    private EmptyUserListener userInfoObserver = new EmptyUserListener() {

        // Every result closes a showing loading helper. Success closes the dialog only if it is
        // showing, marks it logged in and reports with the current loginType; failure reports
        // first and then toasts.
        @Override
        public void onLoginResult(boolean isSuccess,
                            String message, String code) {
            Logger.info("MobileLoginDialog-onLogin", "MobieLoginDialog-IUserInfoMgrObserver_OnLogin");
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            if (isSuccess) {
                if (isShowing()) {
                    loggedIn = true;
                    dismiss();
                    reportLogin(loginType);
                }

            } else {
                reportLoginFail(loginType);
                // A code of "1" together with the parameter-error message is shown as a
                // wrong-account-or-code toast instead of the raw text.
                if (code.equals("1") && "参数错误".equals(message)) {
                    ToastUtil.postToastForced("账号或验证码错误");
                    return;
                }
                // Example: "code:5 message:bad token errType:2" becomes "bad token ", the text
                // between the two markers with any "null" removed and the trailing space kept.
                if (StringUtils.isNotEmpty(message) && message.contains("message:") && message.contains("errType:")) {
                    // 只提取 message: 与 errType: 之间的文字
                    int index1 = message.indexOf("message:");
                    int index2 = message.indexOf("errType:");
                    message = message.substring(index1 + "message:".length(), index2).replace("null", "");
                }
                ToastUtil.postToastForced(message);
            }
        }

    };

    private String getPageId() {
        return "LoginPage";
    }

    /**
     * The cancel report carries the event name, the page ID and every statParams entry, in the
     * map's unspecified iteration order.
     */
    public void reportCancelLogin() {
        StringBuilder sb = new StringBuilder();
        StatisticsHelper.appendParam(sb, "EVENT_NAME", "CLICK_LOGIN_CANCLE");
        StatisticsHelper.appendParam(sb, "page_id", getPageId());
        for (String key : statParams.keySet()) {
            StatisticsHelper.appendParam(sb, key, statParams.get(key));
        }
        String extra = sb.toString();
        StatisticsHelper.report("OPERATION_STATISTICS", extra);
    }

    /**
     * Failure and success reports share one layout: page ID, the stat params, then login_type
     * mapped from type (0 scan, 1 account, anything else quick).
     */
    public void reportLoginFail(int type) {
        StringBuilder sb = new StringBuilder();
        StatisticsHelper.appendParam(sb, "page_id", getPageId());
        for (String key : statParams.keySet()) {
            StatisticsHelper.appendParam(sb, key, statParams.get(key));
        }
        StatisticsHelper.appendParam(sb, "login_type",
                type == 0 ? "扫码登录" : type == 1 ? "账号登录" : "快捷登录"
        );
        StatisticsHelper.report("LOGIN_FAIL", sb.toString());
    }

    public void reportLogin(int type) {
        StringBuilder sb = new StringBuilder();
        StatisticsHelper.appendParam(sb, "page_id", getPageId());
        for (String key : statParams.keySet()) {
            StatisticsHelper.appendParam(sb, key, statParams.get(key));
        }
        StatisticsHelper.appendParam(sb, "login_type",
                type == 0 ? "扫码登录" : type == 1 ? "账号登录" : "快捷登录"
        );
        StatisticsHelper.report("LOGIN", sb.toString());
    }

    /**
     * 页面统计：打开登录页面
     */
    public void reportPageIn() {
        // The page-in report uses the page ID as both name and source, followed by the stat
        // params; the show wrapper sends it on every show.
        StringBuilder sb = new StringBuilder();
        StatisticsHelper.appendParam(sb, "NAME", getPageId());
        StatisticsHelper.appendParam(sb, "PSRC", getPageId());
        for (String key : statParams.keySet()) {
            StatisticsHelper.appendParam(sb, key, statParams.get(key));
        }
        String extra = sb.toString();
        StatisticsHelper.report("PAGE_IN", extra);
    }

    @Override
    public String getLoginName() {
        return loginNameEdit.getText().toString().trim();
    }

    /**
     * The name, phone and code getters trim their text, but the password is returned as typed, so
     * leading or trailing spaces count.
     */
    @Override
    public String getLoginPsw() {
        return loginPswEdit.getText().toString();
    }

    @Override
    public boolean isReLoginChecked() {
        return reLoginCheck.isSelected();
    }

    @Override
    public boolean isAcceptChecked() {
        return acceptCheck.isSelected();
    }

    @Override
    public String getMsgCode() {
        return msgCodeEdit.getText().toString().trim();
    }

    @Override
    public boolean isRememberPswChecked() {
        return rememberCheck.isSelected();
    }

    @Override
    public String getPhoneNumber() {
        return phoneEdit.getText().toString().trim();
    }

    @Override
    public void clearCode() {
        codeView.reset();
    }

    /**
     * Base class for the policy links. onClick is final and calls onSafeClick only when
     * ClickUtils.canClick allows, and every link is drawn in one fixed color without an underline.
     */
    private static abstract class SafeClickableSpan extends ClickableSpan {
        public abstract void onSafeClick(@NonNull View v);

        @Override
        public final void onClick(@NonNull View widget) {
            if (ClickUtils.canClick()) {
                onSafeClick(widget);
            }
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            ds.setColor(Color.parseColor("#FF157AFF"));
            ds.setUnderlineText(false);
        }
    }

    /**
     * Static and shared by all instances. Set when an instance attaches to a window and cleared by
     * dismiss, cancel and window detach.
     */
    public static boolean loginDialogShowing = false;

    /**
     * Clearing removes the anonymous ClickableSpans, which hold this dialog because their click
     * handlers call its presenter.
     */
    private void clearSpans(SpannableStringBuilder spannableStringBuilder) {
        if (spannableStringBuilder != null) {
            // 释放 span 持有的引用
            spannableStringBuilder.clearSpans();
        }
    }

    /**
     * A call with the current state returns at once, so a new tip passed while the cover is
     * already shown is ignored.
     */
    public void updateCoverState(boolean isShow, String tip) {

        if (coverShown == isShow) return;

        // Only a non-empty tip on a showing call replaces coverTip; hiding calls leave it
        // unchanged.
        if (!TextUtils.isEmpty(tip) && isShow)
            coverTip = tip;
        coverShown = isShow;

        // The state is recorded even when the cover views are missing, such as without the scan
        // page, and then nothing else changes.
        if (coverLayout == null || coverTipText == null || silenceGroup == null)
            return;

        // Silencing the input group and hiding every soft keyboard keep typing out while the cover
        // is up. Because the cover lives on the scan page, a toast repeats the tip when a later
        // page is current.
        silenceGroup.setSilence(isShow);
        if (isShow) {
            coverLayout.setVisibility(View.VISIBLE);
            coverTipText.setText(coverTip);

            KeyboardUtils.hideAllSoftInput();

            if (viewPager != null && viewPager.getCurrentItem() > 0) {
                ToastUtil.postToastForced(coverTip);
            }
        } else {
            coverLayout.setVisibility(View.INVISIBLE);
        }
    }
}
