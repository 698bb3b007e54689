/*
 * Logs in at the account service with a user name and password, sent as "name" and "pwd". The
 * signed-in user gets this handler's fixed login type.
 */
package cn.zenrevik.unkeep.mod.userinfo.box;

import java.util.LinkedHashMap;
import java.util.Map;

import cn.zenrevik.base.bean.UserInfo;

/**
 * A login with a user name and password.
 */
public class NPLoginHandler extends BaseLoginHandler {

    private final UserInfo account;

    public NPLoginHandler(UserInfo account) {
        this.account = account == null ? new UserInfo() : account;
    }

    @Override
    protected String kind() {
        return "np";
    }

    @Override
    protected Map<String, Object> query() {
        Map<String, Object> query = new LinkedHashMap<>();
        query.put("name", account.getUserName());
        query.put("pwd", account.getPassword());
        return query;
    }

    @Override
    protected String loginType() {
        return UserInfo.LOGIN_TYPE_KUWO;
    }

    /**
     * Copies the entered password onto the returned user, which the base class saves next, so an
     * automatic login can send it again.
     */
    @Override
    protected void onLoggedIn(UserInfo user) {
        user.setPassword(account.getPassword());
    }
}
