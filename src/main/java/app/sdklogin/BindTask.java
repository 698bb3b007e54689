/*
 * Runnable run on a network thread by SdkLoginControl.bindAccount. It asks the gateway to bind a
 * music account uid and session id to the car account, then acts on the statusCode in the JSON
 * reply. While it runs it flags binding as in progress on the shared control. Status 0 records the
 * binding and starts the membership grant, and 1004 shows an already-bound toast. Any other parsed
 * code posts a RebindPromptTask, while a failed request or parse leaves -1 and shows a
 * retrieval-failure toast.
 */
package app.sdklogin;

import logging.Logger;
import event.EventBus;
import http.HttpRequest;
import app.activity.ToastUtil;

import org.json.JSONObject;

class BindTask implements Runnable {
    final SdkLoginControl control;
    final int kwUid;
    final String kwSid;

    BindTask(SdkLoginControl sdkLoginControl, int uid, String sid) {
        this.control = sdkLoginControl;
        this.kwUid = uid;
        this.kwSid = sid;
    }

    @Override
    public void run() {
        // Set before the request so the login-result listener skips its own binding meanwhile. It
        // is cleared on both exits: at the success return, before giveMembership, and at the end
        // for every other outcome.
        this.control.isBindingInProgress = true;
        String message = "请求失败";
        int statusCode = -1;
        try {
            HttpRequest httpRequest = new HttpRequest();
            httpRequest.setHeader("Content-Type", "application/json");
            httpRequest.setHeader("Authorization", "Bearer " + this.control.pateoToken);
            String bindUrl = this.control.baseUrl + "/pubOauth/kuwo/bind?kwUid=" + this.kwUid + "&kwSid=" + this.kwSid + "&kwVersion=V6";
            // The session id is left out of the log
            Logger.info("SdkLoginControl", " sendNorthgateService northgate bindUrl:" + this.control.baseUrl + "/pubOauth/kuwo/bind?kwUid=" + this.kwUid);
            String result = httpRequest.getString(bindUrl, "UTF-8");
            Logger.info("SdkLoginControl", " sendNorthgateService northgate result:" + result);
            JSONObject jsonObject = new JSONObject(result);
            // The -1 default also covers a reply without statusCode, which is then handled like a
            // failed request.
            statusCode = jsonObject.optInt("statusCode", -1);
            message = jsonObject.optString("请求失败");
        }
        catch (Exception exception) {
            // Any network or JSON error lands here and leaves statusCode at -1.
            Logger.error("SdkLoginControl", exception);
        }
        Logger.info("SdkLoginControl", "statusCode" + statusCode + " message: " + message);
        if (statusCode != -1) {
            if (statusCode != 0) {
                if (statusCode != 1004) {
                    // The prompt task keeps this BindTask so a retry reuses the same uid and
                    // session id.
                    EventBus.getInstance().post(new RebindPromptTask(this));
                } else {
                    ToastUtil.postToastForced("绑定失败，该Melodia账号已被其他Drivenet账号绑定。");
                }
            } else {
                Logger.info("SdkLoginControl", "与Drivenet账户绑定成功");
                ToastUtil.postToastForced("绑定成功！可到个人中心查看会员状态。");
                this.control.isBinding = true;
                this.control.kuwoUid = this.kwUid;
                this.control.isBindingInProgress = false;
                // false means the grant shows no success toast, only a failure one.
                this.control.giveMembership(false);
                return;
            }
        } else {
            ToastUtil.postToastForced("账号绑定关系获取失败，请稍后再试。");
        }
        this.control.isBindingInProgress = false;
    }
}
