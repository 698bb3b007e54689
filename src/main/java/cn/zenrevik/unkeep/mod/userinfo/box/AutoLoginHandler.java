package cn.zenrevik.unkeep.mod.userinfo.box;

import java.util.LinkedHashMap;
import java.util.Map;

import app.userinfo.LoginManager;
import cn.zenrevik.base.bean.UserInfo;
import cn.zenrevik.unkeep.mod.userinfo.UserInfoDataRWHelper;

/**
 * Logs the saved user in again: with its session, or with its name and password when it has no
 * uid. A session the service refuses ends the login; without an answer the saved user stays.
 */
public class AutoLoginHandler extends BaseLoginHandler {

    private final UserInfo saved;

    public AutoLoginHandler(UserInfo saved) {
        this.saved = saved == null ? new UserInfo() : saved;
    }

    @Override
    protected String kind() {
        return "auto";
    }

    @Override
    protected Map<String, Object> query() {
        Map<String, Object> query = new LinkedHashMap<>();
        query.put("uid", saved.getUid());
        query.put("sid", saved.getSid());
        query.put("name", saved.getUserName());
        query.put("pwd", saved.getPassword());
        return query;
    }

    @Override
    protected String loginType() {
        return saved.getLoginType() == null ? UserInfo.LOGIN_TYPE_AUTO : saved.getLoginType();
    }

    @Override
    protected void onLoggedIn(UserInfo user) {
        user.setPassword(saved.getPassword());
    }

    @Override
    protected void onFailed(boolean noAnswer) {
        if (!noAnswer) {
            UserInfo none = new UserInfo();
            LoginManager.getInstance().updateUserInfo(none);
            UserInfoDataRWHelper.saveUserInfo(none, true);
        }
    }
}
