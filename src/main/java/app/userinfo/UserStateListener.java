package app.userinfo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.player.control.Player;

import cn.zenrevik.base.bean.UserInfo;
import cn.zenrevik.base.bean.VipUserInfo;

import org.json.JSONObject;

/**
 * Receives user, token, VIP and favorite events on top of the player contract.
 */
public interface UserStateListener extends Player {
    void scanQrLogin(JSONObject json);
    void logout(int type, String reason);
    VipUserInfo getVipInfo();
    void loginByToken(String appId, String token);
    void login(UserInfo info);
    boolean isLoggingIn();
    int getPendingCount();
    boolean handleActions(@NonNull SessionActions actions);
    VipUserInfo getCurrentVip();
    void logoutWithReason(String reason);
    UserInfo getUserInfo();
    void loginByMobile(UserInfo info);
    boolean autoLoginWithoutNotify();
    void initUserInfo();
    void autoLogin();
    void updateUserInfo(UserInfo info);
    /**
     * The callback may be null, so implementations must check it before reporting state.
     */
    void logout(int type, String reason, @Nullable ActionCallback callback);

    int getLoginUid();

    void scanQrLogin(JSONObject json, boolean useWXQR);

    /**
     * Lets the caller give a timeout and hear whether the action succeeded or timed out.
     */
    interface ActionCallback {
        /** The timeout of the action, ms; the shared request timeout unless a callback says. */
        default int getTimeout() {
            return RequestTimeouts.getTimeout(this);
        }

        void onStateChanged(boolean success, boolean timedOut);
    }
}
