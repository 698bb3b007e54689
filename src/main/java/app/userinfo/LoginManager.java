package app.userinfo;

import org.json.JSONObject;

import android.text.TextUtils;

import cn.zenrevik.base.bean.UserInfo;
import cn.zenrevik.base.bean.VipUserInfo;

/**
 * The app's one login manager, with the names the pages and web bridges read it by.
 */
public class LoginManager extends UserInfoMgrImpl {

    private static volatile LoginManager instance;

    public static LoginManager getInstance() {
        if (instance == null) {
            synchronized (LoginManager.class) {
                if (instance == null) {
                    instance = new LoginManager();
                }
            }
        }
        return instance;
    }

    public UserInfo getCurrentUserInfo() {
        return getUserInfo();
    }

    public VipUserInfo getCurrentVipInfo() {
        return getCurrentVip();
    }

    public VipUserInfo getCachedVipInfo() {
        return getVipInfo();
    }

    /** 0 not logged in, 1 online, 2 restored while offline. */
    public int getLoginState() {
        return getPendingCount();
    }

    public boolean isLogining() {
        return isLoggingIn();
    }

    /**
     * Whether the saved user can log in again without the user: it has a uid, or a name and a
     * password.
     */
    public boolean canAutoRelogin() {
        UserInfo user = getUserInfo();
        return user != null && (user.getUid() != 0
                || (!TextUtils.isEmpty(user.getUserName()) && !TextUtils.isEmpty(user.getPassword())));
    }

    public boolean checkLoginState(SessionActions actions) {
        return handleActions(actions);
    }

    public void setUserInfo(UserInfo user) {
        updateUserInfo(user);
    }

    /**
     * Logs in again with the saved session, to pick up a session changed elsewhere.
     */
    public void refresh() {
        autoLogin();
    }

    /**
     * The vehicle code page closed; when it carries a login (a uid and sid), that login is taken.
     */
    public void onVehicleCodeClosed(JSONObject result) {
        if (result != null && result.optInt("uid") > 0 && !TextUtils.isEmpty(result.optString("sid"))) {
            scanQrLogin(result, false);
        }
    }
}
