package cn.zenrevik.unkeep.mod.userinfo.box;

import java.util.LinkedHashMap;
import java.util.Map;

import cn.zenrevik.base.bean.UserInfo;

/**
 * A login with a phone number and the SMS code sent to it. The asking user holds the number as
 * its name, the code as its password and the token of the sent code as its session.
 */
public class MobileLoginHandler extends BaseLoginHandler {

    private final UserInfo request;

    public MobileLoginHandler(UserInfo request) {
        this.request = request == null ? new UserInfo() : request;
    }

    @Override
    protected String kind() {
        return "mobile";
    }

    @Override
    protected Map<String, Object> query() {
        Map<String, Object> query = new LinkedHashMap<>();
        query.put("phone", request.getUserName());
        query.put("code", request.getPassword());
        query.put("token", request.getSid());
        return query;
    }

    @Override
    protected String loginType() {
        return UserInfo.LOGIN_TYPE_PHONE;
    }
}
