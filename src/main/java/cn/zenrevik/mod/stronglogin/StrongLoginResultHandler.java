/*
 * Decides whether a login prompt should be shown, based on two login states, configA and configB,
 * and stores each decision as LoginGate's result. onTouch counts calls up to touchLimit. The first
 * call always returns a payload with success false. Every later call checks which of the two
 * states needs login and builds a payload with success true, the description, its link and the
 * config ids, or with success false when neither needs login.
 */
package cn.zenrevik.mod.stronglogin;

import logging.DebugLog;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import loginconfig.CallbackPayload;
import loginconfig.LoginConfigState;

public class StrongLoginResultHandler {

    /**
     * touchCount starts at 1 and stops growing once it reaches this limit, so every call after the
     * first is evaluated.
     */
    private final int touchLimit = 2;
    private int touchCount = 1;

    public LoginConfigState configA = new LoginConfigState();
    public LoginConfigState configB = new LoginConfigState();

    String tag = "PlayStrongLoginResultHandler";

    /**
     * Config ids are joined with commas and the trailing comma is removed. Example: ids 5 and 7
     * give "5,7,", which becomes "5,7". With no ids the result is an empty string.
     */
    private CallbackPayload buildResult(boolean strongLogin, String desc, String descUrl, long... ids) {
        CallbackPayload holder = new CallbackPayload();
        holder.setSuccess(strongLogin);
        holder.setDesc(desc);
        holder.setDescUrl(descUrl);
        if (ids != null) {
            StringBuilder configIds = new StringBuilder();
            for (long id : ids) {
                configIds.append(id);
                configIds.append(",");
            }
            int len = configIds.length();
            if (len > 1) {
                configIds.deleteCharAt(len - 1);
            }
            holder.setIds(configIds.toString());
        }
        return holder;
    }

    /**
     * configA's description and link are used when its description is non-empty; otherwise
     * configB's are used.
     */
    private String[] selectRegionPair() {
        String[] region = new String[2];
        if (!TextUtils.isEmpty(configA.getDesc())) {
            region[0] = configA.getDesc();
            region[1] = configA.getDescUrl();
        } else {
            region[0] = configB.getDesc();
            region[1] = configB.getDescUrl();
        }
        return region;
    }

    /**
     * Returns the given state's description and its link, in that order.
     */
    private String[] toUrlMd5Pair(LoginConfigState configState) {
        String[] regionPair = new String[2];
        regionPair[0] = configState.getDesc();
        regionPair[1] = configState.getDescUrl();
        return regionPair;
    }

    @NonNull
    public CallbackPayload onTouch() {
        DebugLog.log(tag, "PlayStrongLoginResultHandler-touch:" + touchCount);
        if (touchCount == touchLimit) {
            if (!configA.isNeedLogin() && !configB.isNeedLogin()) {
                CallbackPayload holder = new CallbackPayload();
                holder.setSuccess(false);
                setResult(holder);
                return holder;
            }

            DebugLog.log(tag, "PlayStrongLoginResultHandler-需要弹");

            // When both states need login, the payload lists configA's id before configB's.
            if (configA.isNeedLogin() && configB.isNeedLogin()) {
                DebugLog.log(tag, "PlayStrongLoginResultHandler-需要弹-A和B都要弹");
                String[] region = selectRegionPair();
                CallbackPayload holder = buildResult(true, region[0], region[1], configA.getConfigId(), configB.getConfigId());
                setResult(holder);
                return holder;
            }

            if (configA.isNeedLogin()) {
                DebugLog.log(tag, "PlayStrongLoginResultHandler-需要弹-【区间】配置要弹");
                String[] pair = toUrlMd5Pair(configA);
                CallbackPayload holder = buildResult(true, pair[0], pair[1], configA.getConfigId());
                setResult(holder);
                return holder;
            }

            if (configB.isNeedLogin()) {
                DebugLog.log(tag, "PlayStrongLoginResultHandler-需要弹-【非区间】配置要弹");
                String[] pair = toUrlMd5Pair(configB);
                CallbackPayload holder = buildResult(true, pair[0], pair[1], configB.getConfigId());
                setResult(holder);
                return holder;
            }
        } else {
            // Only the counting call reaches this line; it then falls through to the success false
            // result below.
            touchCount++;
        }

        CallbackPayload holder = new CallbackPayload();
        holder.setSuccess(false);
        setResult(holder);
        return holder;
    }

    private void setResult(CallbackPayload result) {
        // Each call overwrites the result that LoginGate held before.
        LoginGate.getInstance().result = result;
    }
}
