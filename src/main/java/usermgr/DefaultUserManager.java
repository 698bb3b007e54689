package usermgr;

import android.text.TextUtils;

import java.util.Collections;
import java.util.List;

import api.AccountApi;
import app.userinfo.LoginManager;
import app.userinfo.UserManager;
import app.userinfo.UserStateListener;
import cn.zenrevik.base.bean.UserInfo;
import cn.zenrevik.base.bean.VipUserInfo;
import login.LoginRequest;
import prefs.PreferenceStore;
import userinfo.UserInfoHelper;
import vip.VipInfoManager;

/**
 * The account operations of UserInfoHelper, on the app's LoginManager and the account service.
 * The VIP answers come from VipInfoManager and the service; nothing here grants VIP by itself.
 */
public class DefaultUserManager implements UserManager {

    /** The reason code of a logout the user asked for. */
    private static final int LOGOUT_BY_USER = 1;
    private static final String KEY_APP_ID = "login_app_id";
    private static final String KEY_BOUND = "login_bound_partner";

    private LoginManager manager() {
        return LoginManager.getInstance();
    }

    @Override
    public void autoLogin() {
        manager().initUserInfo();
    }

    @Override
    public void refreshUser() {
        manager().autoLogin();
    }

    @Override
    public void login(String userName, String password) {
        UserInfo user = new UserInfo();
        user.setUserName(userName);
        user.setPassword(password);
        user.setLoginType(UserInfo.LOGIN_NP);
        manager().login(user);
    }

    /**
     * The phone number, the token of the sent code and the code typed in ride in the user's
     * name, session and password fields to MobileLoginHandler.
     */
    @Override
    public void loginByMobile(String phoneNumber, String codeToken, String code) {
        UserInfo user = new UserInfo();
        user.setUserName(phoneNumber);
        user.setSid(codeToken);
        user.setPassword(code);
        user.setLoginType(UserInfo.LOGIN_TYPE_PHONE);
        manager().loginByMobile(user);
    }

    @Override
    public void loginByToken(String token) {
        manager().loginByToken(PreferenceStore.getString("", KEY_APP_ID, ""), token);
    }

    @Override
    public void setAppId(String appId) {
        PreferenceStore.putString("", KEY_APP_ID, appId, false);
    }

    @Override
    public void logout(String source) {
        manager().logout(LOGOUT_BY_USER, source, null);
    }

    @Override
    public void logout(String source, UserStateListener.ActionCallback cb) {
        manager().logout(LOGOUT_BY_USER, source, cb);
    }

    @Override
    public UserInfo getUserInfo() {
        return manager().getUserInfo();
    }

    @Override
    public boolean isLoggedIn() {
        return manager().getPendingCount() != UserInfo.STATUS_LOGOUT;
    }

    /** The user holds VIP rights, as isVip answers; every caller reads it so. */
    @Override
    public boolean isVerified() {
        return isVip();
    }

    @Override
    public boolean isSessionValid() {
        UserInfo user = getUserInfo();
        return isLoggedIn() && user != null && user.getUid() > 0 && !TextUtils.isEmpty(user.getSid());
    }

    @Override
    public boolean isVip() {
        return isLoggedIn() && manager().getVipInfo() != null;
    }

    @Override
    public List<VipUserInfo> getVipUsers() {
        List<VipUserInfo> list = VipInfoManager.getInstance().getVipList();
        return list == null ? Collections.emptyList() : list;
    }

    @Override
    public boolean isBound() {
        return isLoggedIn() && !TextUtils.isEmpty(PreferenceStore.getString("", KEY_BOUND, ""));
    }

    @Override
    public void bind(String id, String password, String partnerId, UserInfoHelper.BaseCallback cb, String source) {
        AccountApi.bind(id, password, partnerId, getUserInfo(), result -> {
            boolean ok = result.isOk();
            if (ok) {
                PreferenceStore.putString("", KEY_BOUND, partnerId, false);
            }
            if (cb instanceof UserInfoHelper.BindCallback) {
                ((UserInfoHelper.BindCallback) cb).onBound(result.getCode(), id, result.getMessage());
            }
        });
    }

    @Override
    public void unbind(String id, String partnerId, String userId, String token, UserInfoHelper.UserCallback cb, String source) {
        AccountApi.unbind(id, partnerId, userId, token, result -> {
            if (result.isOk()) {
                PreferenceStore.putString("", KEY_BOUND, "", false);
            }
            if (cb instanceof UserInfoHelper.UnbindCallback) {
                ((UserInfoHelper.UnbindCallback) cb).onUnbind(result.isOk() ? 0 : result.getCode(), source);
            }
        });
    }

    /**
     * Asks the service whether the user may use the VIP feature; onResult(isVip, vipType), or
     * onError when there is no answer or no login.
     */
    @Override
    public void loadProfile(LoginRequest request, UserInfoHelper.LoginCallback cb) {
        if (!isLoggedIn()) {
            if (cb != null) {
                cb.onResult(false, "");
            }
            return;
        }
        AccountApi.checkVipFeature(request, getUserInfo(), result -> {
            if (cb == null) {
                return;
            }
            if (!result.isOk() || result.getData() == null) {
                cb.onError(result.getMessage());
            } else {
                cb.onResult(result.getData().optBoolean("vip"), result.getData().optString("vipType"));
            }
        });
    }
}
