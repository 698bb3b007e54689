package qrlogin;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

import cn.zenrevik.base.bean.UserInfo;
import cn.zenrevik.unkeep.mod.userinfo.box.BaseLoginHandler;

/**
 * Takes the login a scanned QR code (or the login web page) confirmed: its uid and sid are
 * logged in at the service, which answers with the user.
 */
public class QrLoginHandler extends BaseLoginHandler {

    private final JSONObject result;
    private final boolean weixin;

    public QrLoginHandler(JSONObject result, boolean weixin) {
        this.result = result == null ? new JSONObject() : result;
        this.weixin = weixin;
    }

    @Override
    protected String kind() {
        return "auto";
    }

    @Override
    protected Map<String, Object> query() {
        Map<String, Object> query = new LinkedHashMap<>();
        query.put("uid", result.optInt("uid"));
        query.put("sid", result.optString("sid"));
        return query;
    }

    @Override
    protected String loginType() {
        return weixin ? UserInfo.LOGIN_TYPE_WEIXIN : UserInfo.LOGIN_TYPE_QR;
    }
}
