/*
 * Sends one VIP-bind request on the calling thread and reports the outcome to a listener through
 * the event bus. run posts a start callback, then requests a URL built from the user id, token,
 * phone and channel, and passes the reply to handleResult. handleResult checks the HTTP result and
 * parses the JSON body. On code 200 with a data object it builds a BindResult, filling its VIP
 * list from the vipInfo object. The other paths post a failure callback.
 */
package app.vip;

import logging.DebugLog;
import logging.Logger;
import android.text.TextUtils;
import app.model2.BindResult;
import cn.zenrevik.base.bean.VipUserInfo;
import cn.zenrevik.base.http.HttpResult;
import cn.zenrevik.base.util.UrlManagerUtils;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import event.EventBus;
import http.HttpRequest;
import org.json.JSONObject;

/**
 * 绑定vip
 */
public class VipBindTask implements Runnable {
    private final String tag = "VipBindTask";
    /**
     * run reads this flag only once, before posting anything or sending the request.
     */
    private final AtomicBoolean active;
    private String userId;
    private String token;
    private String phone;
    private String channel;
    private VipBindListener listener;

    public VipBindTask(final String user, final String token, final String phone, String type, VipBindListener listener) {
        userId = user;
        this.token = token;
        this.phone = phone;
        this.channel = type;
        this.listener = listener;

        active = new AtomicBoolean();
        active.set(true);
    }

    private boolean isCancelled() {
        return !active.get();
    }

    /**
     * Runs on the request thread. Callbacks are posted to the event bus as tasks rather than
     * called directly, so listener methods run wherever the bus executes them.
     */
    private void handleResult(HttpResult result) {
        if (result == null || !result.isSuccess()) {
            Logger.debug(tag, "bind faild" + result);
            notifyBindFailed();
            return;
        }
        String tempData = result.getContent();
        if (TextUtils.isEmpty(tempData)) {
            Logger.debug(tag, "bind faild tempData null " + tempData);
            notifyBindFailed();
            return;
        }
        try {
            DebugLog.debug(tag, "tempData:" + tempData);
            JSONObject jsonObject = new JSONObject(tempData);
            // A missing or non-numeric code reads as 0 and takes the failure branch.
            int code = jsonObject.optInt("code");
            if (code == 200) {
                DebugLog.debug(tag, "bind success ");
                JSONObject data = jsonObject.optJSONObject("data");
                if (data == null) {
                    DebugLog.error(tag, "bind fail :data empty");
                    notifyBindFailed();
                    return;
                }
                BindResult bindResult = new BindResult();
                String title = data.optString("title");
                String contact = data.optString("contact");
                String tips = data.optString("tips");
                bindResult.setContact(contact);
                bindResult.setTitle(title);
                bindResult.setTips(tips);
                JSONObject userJson = data.optJSONObject("vipInfo");
                fillVipInfo(bindResult, userJson);
                // The posted task captures bindResult after every field and the VIP list have been
                // set.
                EventBus.getInstance().post(new EventBus.Task() {
                    @Override
                    public void call() {
                        if (listener != null) {
                            listener.onBindSuccess(bindResult);
                        }
                    }
                });
            } else {
                String desc = jsonObject.optString("desc");
                DebugLog.error(tag, "bind fail:" + desc);
                notifyBindFailed();
            }

        } catch (Throwable e) {
            // Any parse or runtime error in the block is reported to the listener as a failure.
            notifyBindFailed();
            DebugLog.error(tag, "bind fail tempData null " + tempData + ",e:" + e.getMessage());
        }
    }

    private void fillVipInfo(BindResult bindResult, JSONObject userJson) {
        // With no vipInfo object, setVipInfos is skipped and the BindResult keeps its default VIP
        // list.
        if (userJson != null && bindResult != null) {
            List<VipUserInfo> vipInfos = new ArrayList<>();
            VipUserInfo vip = new VipUserInfo();
            // An isNewUser of 1 marks the user as not new; any other value, including a missing
            // field read as 0, marks the user as new.
            boolean newUser = userJson.optInt("isNewUser") == 1 ? false : true;
            // 当前时间
            long currentMs = userJson.optLong("time");
            //普通vip
            vip.type = "vip";
            vip.vipType = "VIP";
            vip.newUser = newUser;
            // All four entries share the type, newUser flag and server time. They differ only in
            // vipType and in which expiry field they read, and a missing expiry reads as 0.
            vip.expireTime = userJson.optLong("vipmExpire");
            vip.currentTime = currentMs;
            vipInfos.add(vip);
            // 豪华vip
            vip = new VipUserInfo();
            vip.type = "vip";
            vip.vipType = "CATEGRAY_VIP_LUXURY";
            vip.newUser = newUser;
            vip.expireTime = userJson.optLong("vipLuxuryExpire");
            vip.currentTime = currentMs;
            vipInfos.add(vip);

            // 车载VIP
            vip = new VipUserInfo();
            vip.type = "vip";
            vip.vipType = "CARPLAY_VIP";
            vip.newUser = newUser;
            vip.expireTime = userJson.optLong("vipVehicleExpire");
            vip.currentTime = currentMs;
            vipInfos.add(vip);

            // 超级会员
            vip = new VipUserInfo();
            vip.type = "vip";
            vip.vipType = "CATEGRAY_SUPER_VIP";
            vip.newUser = newUser;
            vip.expireTime = userJson.optLong("svipExpire");
            vip.currentTime = currentMs;
            vipInfos.add(vip);

            bindResult.setVipInfos(vipInfos);
        }
    }

    private void notifyBindFailed() {
        EventBus.getInstance().post(new EventBus.Task() {
            @Override
            public void call() {
                if (listener != null) {
                    listener.onBindFailed();
                }
            }
        });
    }

    @Override
    public void run() {
        if (isCancelled()) {
            return;
        }
        // The start callback is posted before the request is made.
        EventBus.getInstance().post(new EventBus.Task() {
            @Override
            public void call() {
                if (listener != null) {
                    listener.onBindStart();
                }
            }
        });
        final HttpRequest httpRequest = new HttpRequest();
        httpRequest.setTimeout(10 * 1000);
        String userUrl = UrlManagerUtils.buildBindVipUrlParams(userId, token, phone, channel);
        Logger.info(tag, "bind request, channel:" + channel);
        // The call returns the result directly, so handleResult runs on this same thread.
        HttpResult httpResult = httpRequest.get(userUrl);
        handleResult(httpResult);
    }
}
