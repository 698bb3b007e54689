package cn.zenrevik.base.util;

import org.json.JSONObject;

import app.userinfo.LoginManager;

/**
 * Takes a login result a login page or QR code gave as JSON (uid and sid) and logs it in.
 */
public final class LoginJsonUtils {

    private LoginJsonUtils() {
    }

    public static void handle(JSONObject json) {
        if (json != null) {
            LoginManager.getInstance().scanQrLogin(json, json.optBoolean("weixin"));
        }
    }
}
