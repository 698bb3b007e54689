package app.userinfo;

import cn.zenrevik.base.bean.UserInfo;
import cn.zenrevik.base.bean.VipUserInfo;

import model.LoginParams;

import userinfo.UserInfoHelper;

import java.util.List;

/**
 * Account operations: login state, VIP data, favorites and sync requests.
 */
public interface UserManager {
    void updateUserInfo(String userId, String a, String b);
    void refreshUser();
    void requestFavorites(String flag, UserStateListener.ActionCallback cb);
    void updateField(String k, String v);
    void setSessionToken(String token);
    List<VipUserInfo> getVipUsers();
    boolean isVip();
    void setAccount(String account);
    /**
     * Deprecated; new code should not call loadProfile.
     */
    @Deprecated
    void loadProfile(LoginParams params, UserInfoHelper.LoginCallback cb);
    void submitRequest(String a, String b, String c, UserInfoHelper.BaseCallback cb, String d);
    void removeAccount(String account);
    UserInfo getUserInfo();
    boolean isLoggedIn();
    void logout();
    boolean isSyncing();
    boolean isBound();
    boolean isExpired();
    void syncAccount(String userId, String a, String b, String c, UserInfoHelper.UserCallback cb, String d);
}
