/*
 * Static front for user-account operations. Almost every method logs and forwards to one shared
 * DefaultUserManager, so login, binding, logout, profile and VIP state all go through that single
 * instance. Some answers come from elsewhere: super and car VIP checks go to VipHelper, isBagVip
 * scans the VIP entry list, checkLoginState can fall back to a stored uid and sid, and
 * getUserAndIdentity may read persisted ids. The callback interfaces form two families,
 * BaseCallback for bind and UserCallback for unbind, matching the parameter types those methods
 * accept.
 */
package userinfo;

import android.text.TextUtils;

import logging.Logger;
import app.userinfo.LoginManager;
import app.userinfo.UserInfoMgrImpl;
import app.userinfo.UserManager;
import app.userinfo.UserStateListener;
import usermgr.DefaultUserManager;
import cn.zenrevik.base.bean.UserInfo;
import cn.zenrevik.base.bean.VipUserInfo;
import cn.zenrevik.base.util.PhoneUtils;
import cn.zenrevik.unkeep.mod.userinfo.UserInfoDataRWHelper;
import login.LoginRequest;
import prefs.PreferenceStore;
import vip.VipHelper;

import java.util.List;

import kotlin.Pair;

public class UserInfoHelper {
    /**
     * Created once at class load and shared by all static methods; any account state lives behind
     * this manager.
     */
    private static final UserManager delegate = new DefaultUserManager();
    /**
     * Kept only in memory and false until setSessionFlag is called; within this class only
     * getSessionFlag reads it.
     */
    private static boolean sessionFlag = false;

    public static void autoLogin() {
        Logger.debug("UserInfoHelper", "autoLogin invoked");
        delegate.autoLogin();
    }

    public static boolean isVip() {
        return delegate.isVip();
    }

    public static boolean isSuperVip() {
        return VipHelper.isSuperVip();
    }

    public static boolean isCarVip() {
        return VipHelper.isCarVip();
    }

    /** A music package ("VIP") right in force. */
    public static boolean isBagVip() {
        // The first matching entry returns true. An empty list yields false, and entries of
        // another type or that fail isValid are skipped.
        for (VipUserInfo info : getVipUserInfos()) {
            if ("VIP".equals(info.vipType) && info.isValid()) {
                return true;
            }
        }
        return false;
    }

    public static boolean isBound() {
        return delegate.isBound();
    }

    public static boolean isLoggedIn() {
        return delegate.isLoggedIn();
    }

    /**
     * Marker interfaces with no methods. bind accepts any BaseCallback, such as BindCallback or
     * LoginListener, and unbind accepts any UserCallback, such as LogoutCallback or
     * UnbindCallback.
     */
    public static interface BaseCallback {
    }

    public static interface UserCallback {
    }

    public static interface LoginCallback {
        void onError(String msg);

        void onResult(boolean isLogin, String msg);
    }

    public static interface LoginListener extends BaseCallback {
        void onLogin(boolean isLogin, String uid, String nickname);
    }

    public static interface BindCallback extends BaseCallback {
        void onBound(int code, String uid, String message);
    }

    public static boolean checkLoginState() {
        // If the manager already reports a login, the stored credentials are not consulted.
        if (isLoggedIn()) {
            return true;
        }
        // Example: a uid of "0" or a missing uid (which defaults to "0"), or a sid of "" or "0",
        // returns false. A uid of "123" with a sid of "abc" returns true without the manager
        // confirming the session.
        String uid = PreferenceStore.getString("", "login_uid", "0");
        String sid = PreferenceStore.getString("", "login_sid", "");
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(sid) || "0".equalsIgnoreCase(uid) || "".equalsIgnoreCase(sid) || "0".equalsIgnoreCase(sid)) {
            return false;
        }
        return true;
    }

    public static void refresh() {
        delegate.refreshUser();
    }

    public static void bind(String id,
                            String password,
                            String partnerId,
                            BaseCallback callback,
                            String source) {
        Logger.debug("UserInfoHelper", "bind invoked partnerId: " + id);
        delegate.bind(id, password, partnerId, callback, source);
    }

    public static void login(String loginValue, String userName) {
        Logger.debug("UserInfoHelper", "login invoked: " + loginValue + ":" + userName);
        delegate.login(loginValue, userName);
    }

    public static void loginByToken(String token) {
        Logger.debug("UserInfoHelper", "loginByToken invoked");
        delegate.loginByToken(token);
    }

    public static void loginByMobile(String phoneNumber, String verificationCode, String referCode) {
        // The phone number goes through PhoneUtils.format before it is logged; the verification
        // code and referCode are not logged.
        Logger.debug("UserInfoHelper", "[loginByMobile] invoked: " + PhoneUtils.format(phoneNumber));
        delegate.loginByMobile(phoneNumber, verificationCode, referCode);
    }

    public static void logout(String source) {
        Logger.debug("UserInfoHelper", "logout-reason invoked");
        delegate.logout(source);
    }

    public static interface LogoutCallback extends UserCallback {
        void onLogout(boolean isLogin, String msg);
    }

    public static interface UnbindCallback extends UserCallback {
        void onUnbind(int isExpired, String source);
    }

    /**
     * Same as logout, but the delegate reports the outcome to callback.
     */
    public static void logoutWithListener(String source, UserStateListener.ActionCallback callback) {
        Logger.debug("UserInfoHelper", "logout-reason-listener invoked");
        delegate.logout(source, callback);
    }

    public static Pair<Integer, String> getUserAndIdentity() {
        UserStateListener iUserInfoMgrListener = LoginManager.getInstance();
        // The live user is used only when the login manager is a UserInfoMgrImpl whose initial
        // invited state is set and which holds user info. Any other login manager type, or a null
        // user, falls back to the uid and sid read by UserInfoDataRWHelper.
        boolean initInvitedState = iUserInfoMgrListener instanceof UserInfoMgrImpl ? ((UserInfoMgrImpl) iUserInfoMgrListener).isInitInvitedState() : false;
        UserInfo userInfo = iUserInfoMgrListener.getUserInfo();
        if (initInvitedState && userInfo != null) {
            return new Pair<>(Integer.valueOf(userInfo.getUid()), userInfo.getSid());
        }
        return UserInfoDataRWHelper.readUidAndSid();
    }

    public static boolean isVerified() {
        return delegate.isVerified();
    }

    public static UserInfo getUserInfo() {
        return delegate.getUserInfo();
    }

    public static void requestUserInfo(LoginRequest info, LoginCallback callback) {
        delegate.loadProfile(info, callback);
    }

    public static List<VipUserInfo> getVipUserInfos() {
        return delegate.getVipUsers();
    }

    public static boolean isSessionValid() {
        return delegate.isSessionValid();
    }

    public static void setAppIdValue(String appId) {
        Logger.debug("UserInfoHelper", "setAppId invoked appId: " + appId);
        delegate.setAppId(appId);
    }

    /**
     * The flag has no effect inside this class; it is only stored for getSessionFlag.
     */
    public static void setSessionFlag(boolean flag) {
        sessionFlag = flag;
    }

    public static boolean getSessionFlag() {
        return sessionFlag;
    }

    public static void unbind(String id,
                              String partnerId,
                              String userId,
                              String token,
                              UserCallback callback,
                              String source) {
        // Only partnerId is logged; id, userId and token are passed to the delegate without being
        // logged.
        Logger.debug("UserInfoHelper", "unbind invoked partnerId: " + partnerId);
        delegate.unbind(id, partnerId, userId, token, callback, source);
    }
}
