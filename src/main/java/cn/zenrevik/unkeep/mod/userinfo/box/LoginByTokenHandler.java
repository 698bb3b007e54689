package cn.zenrevik.unkeep.mod.userinfo.box;

import java.util.LinkedHashMap;
import java.util.Map;

import cn.zenrevik.base.bean.UserInfo;

/**
 * A login with a token a partner app (the car's account SDK) issued for this app's id.
 */
public class LoginByTokenHandler extends BaseLoginHandler {

    private final String appId;
    private final String token;

    public LoginByTokenHandler(String appId, String token) {
        this.appId = appId;
        this.token = token;
    }

    @Override
    protected String kind() {
        return "token";
    }

    @Override
    protected Map<String, Object> query() {
        Map<String, Object> query = new LinkedHashMap<>();
        query.put("appId", appId);
        query.put("token", token);
        return query;
    }

    @Override
    protected String loginType() {
        return UserInfo.LOGIN_TYPE_TOKEN;
    }
}
