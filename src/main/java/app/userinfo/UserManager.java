/*
 * Contract for the account session. It covers login by mobile code, token or name, logout with or
 * without a result callback, binding and unbinding partner accounts, VIP lookup, and checks of
 * login, session, binding and verification state.
 */
package app.userinfo;

import cn.zenrevik.base.bean.UserInfo;
import cn.zenrevik.base.bean.VipUserInfo;

import login.LoginRequest;

import userinfo.UserInfoHelper;

import java.util.List;

public interface UserManager {
    void loginByMobile(String phoneNumber, String verificationCode, String referCode);
    void refreshUser();
    void logout(String source, UserStateListener.ActionCallback cb);
    void login(String loginValue, String userName);
    void loginByToken(String token);
    List<VipUserInfo> getVipUsers();
    boolean isVip();
    void setAppId(String appId);
    /**
     * Marked deprecated, so any use of loadProfile draws a compiler warning.
     */
    @Deprecated
    void loadProfile(LoginRequest params, UserInfoHelper.LoginCallback cb);
    void bind(String id, String password, String partnerId, UserInfoHelper.BaseCallback cb, String source);
    void logout(String source);
    UserInfo getUserInfo();
    boolean isLoggedIn();
    void autoLogin();
    boolean isSessionValid();
    boolean isBound();
    boolean isVerified();
    void unbind(String id, String partnerId, String userId, String token, UserInfoHelper.UserCallback cb, String source);
}
