/*
 * Shows a web page in a fixed-size dialog with a back icon, a load-state overlay and colors that
 * follow the skin. The constructor stores the title and url and builds everything in initView.
 * That method inflates the layout, puts a KwWebView in the container and installs a web client:
 * the one ModuleFacade supplies, or a local fallback that sends page events to the LoadStateView.
 * It may also expose a JsInterface, then adds an apiversion parameter and starts loading. Skin and
 * JSON-message observers are attached on the EventBus while the window is attached. cancel
 * destroys the web view.
 */
package cn.zenrevik.kwmusiccar.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.zenrevik.application.App;
import cn.zenrevik.base.uilib.IconFontTextView;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.base.util.JsonMessageUtils;
import cn.zenrevik.kwmusiccar.KwApp;
import cn.zenrevik.kwmusiccar.ui.LoadStateView;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import cn.zenrevik.mod.scanlogin.JsInterface;

import com.zenrevik.h5.KwSslError;
import com.zenrevik.h5.KwSslErrorHandler;
import com.zenrevik.h5.KwWebResourceRequest;
import com.zenrevik.h5.KwWebResourceResponse;
import com.zenrevik.h5.KwWebView;
import com.zenrevik.h5.KwWebViewClient;
import com.zenrevik.h5.WebViewHost;
import com.tencent.smtt.sdk.WebSettings;

import app.delegate.ModuleFacade;

import event.EventBus;
import event.EventKeys;

import keys.ObserverKeys;

import logging.Logger;

import message.JsonMessageObserver;
import message.JsonMessageObserverAdapter;

import org.json.JSONObject;

import app.player.RecordListener;

import app.skin.SkinManager;

import webcallback.WebViewCallback;

import webclient.DelegatingWebViewClient;

/**
 * 在线弹窗
 */
public class BigMessageDialog extends KwBaseDialog implements WebViewCallback, LoadStateView.OnRetryListener, WebViewHost {
    private JsInterface jsInterface;
    private Activity activity;
    private View rootView;
    private String url;
    private String title;
    private LoadStateView pageStateController;
    private LinearLayout webContainer;
    private KwWebView webView;
    private View restrictionCover;
    private IconFontTextView backIcon;

    public BigMessageDialog(@NonNull Context context, String title, String url) {
        super(context, R.style.KwDialog);
        // The context is cast to Activity, so a non-Activity context makes the constructor throw
        // ClassCastException.
        activity = (Activity) context;
        this.title = title;
        this.url = url;
        // initView runs inside the constructor, so the page starts loading as soon as the dialog
        // is constructed, before show is called.
        initView();
    }

    private String logTag = "BigMessageDialog";
    /**
     * Passes every JSON message from the EventBus to JsonMessageUtils through handleJsonMessage.
     * It is attached only between onAttachedToWindow and onDetachedFromWindow.
     */
    JsonMessageObserver jsonCallback = new JsonMessageObserverAdapter() {
        @Override
        public void onJsonMessage(@NonNull JSONObject pJson, boolean pBGData) {
            handleJsonMessage(pJson);
        }
    };
    /**
     * Guards registerListeners and unregisterListeners so that repeated attach or detach callbacks
     * neither attach the observers twice nor detach observers that are not attached.
     */
    private boolean registered = false;


    private void registerListeners() {
        if (registered) return;
        registered = true;
        EventBus.getInstance().attach(ObserverKeys.SKIN_MANAGER, skinListener);
        EventBus.getInstance().attach(EventKeys.JSON_MESSAGE, jsonCallback);
    }

    private void appendApiVersion() {
        if (!TextUtils.isEmpty(url)) {
            if (!url.contains("apiversion")) {
                Uri parse = Uri.parse(url);
                Uri.Builder builder = parse.buildUpon();
                builder.appendQueryParameter("apiversion", "4");
                url = builder.build().toString();
            }
        }
    }

    private void unregisterListeners() {
        if (!registered) return;
        registered = false;
        EventBus.getInstance().detach(ObserverKeys.SKIN_MANAGER, skinListener);
        EventBus.getInstance().detach(EventKeys.JSON_MESSAGE, jsonCallback);
    }

    /**
     * On a dark-mode switch, recolors the dialog through applyTheme. When a JsInterface exists, it
     * also passes the new mode to the page.
     */
    private final RecordListener skinListener = new RecordListener() {
        @Override
        public void onRecordToggled(boolean pDeepMode) {
            // The logged jsInterface value is true when no JsInterface was created.
            Logger.info(logTag, "[ISkinManagerOb_SwitchDarkMode] isDeepMode: " + pDeepMode + ", jsInterface:" + (jsInterface == null));

            applyTheme();

            if (jsInterface != null) {
                jsInterface.notifyDeepSwitch(pDeepMode);
            }
        }

        @Override
        public void onRecordFinished() {
        }
    };

    /**
     * Uses the client from ModuleFacade when there is one. Only when that call returns null does
     * it build a local DelegatingWebViewClient, which routes schemes through handleScheme and
     * drives the load-state overlay.
     */
    private KwWebViewClient createWebClient(KwWebView pWebView) {
        KwWebViewClient wrappedWvc = ModuleFacade.impl.createWebViewClient(this, pWebView);
        if (wrappedWvc == null) {
            wrappedWvc = new DelegatingWebViewClient(pWebView) {

                @Override
                public boolean shouldOverrideUrl(KwWebView view, String url) {
                    Logger.info(logTag, "shouldOverrideUrlLoading:" + url);
                    // When handleScheme accepts the url, navigation stops there. Any other url is
                    // loaded into this same view and true is returned, so navigation stays inside
                    // the dialog's web view.
                    if (BigMessageDialog.this.handleScheme(url)) {
                        return true;
                    }
                    view.loadUrl(url);
                    return true;
                }

                @Override
                public void onPageStarted(@Nullable KwWebView view, @Nullable String url,
                                           @Nullable Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    Logger.info(logTag, "onPageStarted:" + url);
                }


                @Override
                public void onPageFinished(@Nullable KwWebView view, @Nullable String url) {
                    super.onPageFinished(view, url);
                    Logger.info(logTag, "onPageFinished:" + url);
                    // Hides the loading or error overlay once a page reports finished.
                    if (pageStateController != null) {
                        pageStateController.hideState();
                    }
                }

                @Override
                public void onReceivedError(@Nullable KwWebView view, int errorCode,
                                             @Nullable String description,
                                             @Nullable String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    Logger.info(logTag, "onReceivedError:" + failingUrl);
                    if (pageStateController != null) {
                        // A load error switches the overlay to its network-error state, from which
                        // onRetry reloads the url.
                        pageStateController.showNetworkError();
                    }
                }

                @Override
                public void onReceivedHttpError(@Nullable KwWebView view,
                                                 @Nullable KwWebResourceRequest request,
                                                 @Nullable KwWebResourceResponse errorResponse) {
                    super.onReceivedHttpError(view, request, errorResponse);
                    int statusCode = errorResponse.getStatusCode();
                    String failingUrl = request.getUrl().toString();

                    Logger.debug(logTag, "onReceivedHttpError URL: " + failingUrl + " | 状态码: " + statusCode);

                    // An HTTP error status on any request switches the overlay to network error,
                    // the same as a load failure.
                    if (pageStateController != null) {
                        pageStateController.showNetworkError();
                    }
                }

                @Override
                public void onReceivedSslError(@Nullable KwWebView view,
                                                @Nullable KwSslErrorHandler handler,
                                                @Nullable KwSslError error) {
                    super.onReceivedSslError(view, handler, error);
                    Logger.info(logTag, "onReceivedSslError:" + error);
                    // Any SSL error also shows the network-error state after the super call has
                    // handled it.
                    if (pageStateController != null) {
                        pageStateController.showNetworkError();
                    }
                }

                @Override
                public boolean shouldOverrideRequest(@Nullable KwWebView view,
                                                     @Nullable KwWebResourceRequest request) {
                    // Asks handleScheme first. Requests it does not handle, and requests without a
                    // url, go to the delegating default.
                    if (request != null && request.getUrl() != null) {
                        if (BigMessageDialog.this.handleScheme(request.getUrl().toString())) {
                            return true;
                        }
                    }
                    return super.shouldOverrideRequest(view, request);
                }

            };
        }
        return wrappedWvc;
    }

    /**
     * Cancelling through the back icon also destroys the web view, as cancel does below.
     */
    private void onBackClicked(View v) {
        cancel();
    }

    /**
     * Shows the loading state before starting the load. After cancel has cleared webView this does
     * nothing, and that includes retries.
     */
    private void loadUrl() {
        if (webView != null) {
            pageStateController.showLoading();
            webView.loadUrl(url);
        }
    }

    private void handleJsonMessage(JSONObject pJson) {
        JsonMessageUtils.handle(pJson);
    }


    private void initView() {
        Context context = getContext();
        rootView = View.inflate(context, R.layout.dialog_big_message, null);
        pageStateController = new LoadStateView(rootView, this);
        Window window = getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        int width = 0;
        int height = 0;
        // Portrait screens use the x700 by y720 dimensions. Other screens use the dedicated
        // big_message_dialog width and height.
        if (DeviceUtils.isVerticalScreen(true, KwApp.getInstance())) {
            width = context.getResources().getDimensionPixelSize(R.dimen.x700);
            height = context.getResources().getDimensionPixelSize(R.dimen.y720);
        } else {
            width = context.getResources().getDimensionPixelSize(R.dimen.big_message_dialog_width);
            height = context.getResources().getDimensionPixelSize(R.dimen.big_message_dialog_height);
        }

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width, height);
        setContentView(rootView, layoutParams);

        backIcon = rootView.findViewById(R.id.tv_icon_back);
        backIcon.setOnClickListener(v -> onBackClicked(v));
        restrictionCover = rootView.findViewById(R.id.cover_restriction);
        webContainer = rootView.findViewById(R.id.webview);

        // The web view is built with the application instance rather than the dialog's context,
        // and is added to the container in code.
        webView = new KwWebView(App.getInstance());
        webView.setBackgroundColor(Color.TRANSPARENT);
        WebSettings settings = webView.getSettings();

        // A JsInterface is created and exposed as "KuwoInterface" only when the module reports
        // support. Otherwise jsInterface stays null, and the deep-mode forwarding and the release
        // on detach are skipped.
        boolean supportJavascriptInterface = ModuleFacade.impl.isJsInterfaceSupported();
        Logger.info(logTag, "[setView] supportJavascriptInterface: " + supportJavascriptInterface);

        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(false);

        webView.setKwWebViewClient(createWebClient(webView));

        if (supportJavascriptInterface) {
            jsInterface = new JsInterface(this);
            webView.addJavascriptInterface(jsInterface, "KuwoInterface");
        }
        // resumeTimers restarts the WebView timers, which are shared across the process, so that
        // this page runs even if they were paused elsewhere.
        webView.resumeTimers();
        webContainer.addView(webView);

        appendApiVersion();
        Logger.info(logTag, "BigMessageDialog url:" + url);

        // The theme is applied before loading so the dialog opens in the current skin's colors.
        applyTheme();
        loadUrl();
    }

    /**
     * Chooses the dark or white dialog drawable and a white or black back-icon color from
     * SkinManager's night mode. It runs at init and on every skin switch.
     */
    private void applyTheme() {
        if (SkinManager.getInstance().isNightMode()) {
            rootView.setBackground(SkinManager.getInstance().getDrawable(R.drawable.shap_black_dialog));
            backIcon.setTextColor(SkinManager.getInstance().getColor(R.color.white));
        } else {
            rootView.setBackground(SkinManager.getInstance().getDrawable(R.drawable.shap_white_dialog));
            backIcon.setTextColor(SkinManager.getInstance().getColor(R.color.black));
        }
    }

    @Override
    public void onRetry() {
        // Reloads the same url, which already carries the appended apiversion parameter.
        loadUrl();
    }

    @Override
    public void onClose() {

    }

    /**
     * After super.cancel, the web view is emptied, destroyed and set to null. From then on
     * getWebView returns null and loadUrl or onRetry cannot reload.
     */
    @Override
    public void cancel() {
        super.cancel();
        if (webView != null) {
            // 清理WebView和相关资源
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public void onLoadUrl(@Nullable String url) {

    }

    @Override
    public void setLoading(boolean loading) {

    }

    @Nullable
    @Override
    public KwWebView getWebView() {
        return webView;
    }

    @Override
    public void notifyPay(@Nullable String url, @Nullable String title, boolean showQuestion) {

    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration happens on attach rather than in the constructor, so observers exist only
        // while the dialog is in a window.
        registerListeners();
        Logger.info(logTag, "[onAttachedToWindow]");
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The JsInterface is released before the observers are removed. The field itself is not
        // cleared.
        if (jsInterface != null) {
            jsInterface.Releace();
        }
        unregisterListeners();
        Logger.info(logTag, "[onDetachedFromWindow]");
    }
}
