/*
 * Connects a web page shown in a KwWebView with native code in both directions. When the page
 * calls jsCallNative with a JSON string, the action close_vehiclecode_page is handled here and any
 * other parsed action goes to KuwoJsBridge. The handled action runs as an EventBus task that sets
 * MobileLoginDialog.loginType to 0 and passes the parsed JSON to LoginManager. Going the other
 * way, notifyDeepSwitch packs the night-mode flag into JSON, and nativeCallJs runs it in the page
 * as a javascript: URL.
 */
package cn.zenrevik.mod.scanlogin;

import logging.Logger;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import androidx.annotation.NonNull;

import app.userinfo.LoginManager;

import cn.zenrevik.kwmusiccar.ui.dialog.MobileLoginDialog;

import com.zenrevik.h5.KuwoJsBridge;
import com.zenrevik.h5.KwWebView;
import com.zenrevik.h5.WebViewHost;

import java.util.Objects;

import event.EventBus;

import org.json.JSONObject;

public class JsInterface extends KuwoJsBridge {

    private static final String TAG = "KwJsInterface";

    @NonNull
    private final KwWebView mWebView;

    public JsInterface(WebViewHost webViewHost) {
        super(webViewHost);
        // requireNonNull makes construction throw when the host has no web view, so mWebView is
        // never null after this.
        mWebView = Objects.requireNonNull(webViewHost.getWebView());
    }

    /**
     * Builds a javascript: URL that calls nativeName with at most one quoted string argument. For
     * example, getNightMode with {"skinType":1} becomes javascript:getNightMode('{"skinType":1}').
     * A null argument gives an empty call, and an empty string gives ('').
     */
    private void nativeCallJs(final String nativeName, final String functionParam) {
        if (TextUtils.isEmpty(nativeName)) {
            return;
        }

        try {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("javascript:");
            stringBuilder.append(nativeName);

            if (functionParam == null) {
                stringBuilder.append("()");
            } else {
                if ("".equals(functionParam)) {
                    stringBuilder.append("('')");
                } else {
                    // Single quotes inside the argument would end the quoted literal, so they
                    // become &#39;. For example, it's is sent as it&#39;s.
                    String temp = functionParam.replaceAll("'", "&#39;");
                    stringBuilder.append("('");
                    stringBuilder.append(temp);
                    stringBuilder.append("')");
                }
            }

            // Any exception from building or loading the URL is logged at debug level and then
            // dropped.
            mWebView.loadUrl(stringBuilder.toString());
        } catch (Exception e) {
            Logger.debug(TAG, "nativeCallJs-exception:" + e.getLocalizedMessage());
        }
    }

    /**
     * The action is tested again inside the posted task, so only close_vehiclecode_page has an
     * effect, and it runs wherever EventBus runs its tasks.
     */
    private void jsCallNative(final String action, final String callback, @NonNull final JSONObject param) {
        EventBus.getInstance().post(new EventBus.Task() {

            @Override
            public void call() {
                if ("close_vehiclecode_page".equals(action)) {
                    MobileLoginDialog.loginType = 0;
                    LoginManager.getInstance().onVehicleCodeClosed(param);
                }
            }
        });
    }

    @JavascriptInterface
    @Override
    public void jsCallNative(String params) {
        Logger.debug(TAG, "jsCallNative:" + params);

        // If parsing fails, jsonObject stays null and the message is only logged, so it does not
        // reach the superclass either.
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(params);
        } catch (Exception e) {
            Logger.info(TAG, "jsCallNative-exception:" + params);
        }

        if (jsonObject != null) {
            String action = jsonObject.optString("action");
            String callback = jsonObject.optString("callback");
            if ("close_vehiclecode_page".equals(action)) {
                jsCallNative(action, callback, jsonObject);
            } else {
                super.jsCallNative(params);
            }
        }
    }

    public void notifyDeepSwitch(boolean on) {
        try {
            JSONObject jsonObject = new JSONObject();
            // skinType is 1 when the night switch is on and 0 when it is off.
            jsonObject.putOpt("skinType", on ? 1 : 0);
            nativeCallJs("getNightMode", jsonObject.toString());
        } catch (Exception e) {
            Logger.info(TAG, "notifyDeepSwitch-exception:" + e.getLocalizedMessage());
        }
    }
}
