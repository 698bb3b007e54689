/*
 * Logs a successful logout response for the given user id and logout type. The check runs as a
 * task posted to the shared event bus, not in the caller.
 */
package app.userinfo;

import cn.zenrevik.base.bean.UserInfo;
import cn.zenrevik.base.http.HttpResult;

import event.EventBus;

import logging.Logger;

public class LogoutHandler extends UserRequestBase {
    private final int logoutUid;

    public LogoutHandler(UserInfo userInfo, int logoutUid, int logoutType) {
        super(userInfo, logoutType);
        this.logoutUid = logoutUid;
    }

    public void handleResult(HttpResult httpResult) {
        EventBus.getInstance().post(new EventBus.Task() {
            @Override
            public void call() {
                // Success needs a non-null result, isSuccess true and a body containing result=ok.
                // Any other response is ignored without a log line.
                if (httpResult != null && httpResult.isSuccess() && httpResult.getContent() != null && httpResult.getContent().contains("result=ok")) {
                    Logger.info("LogoutResultHandler", "logout-http-ok-logoutUid:" + logoutUid + "  == logoutType:" + logoutType);
                }
            }
        });
    }
}
