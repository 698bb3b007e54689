/*
 * Singleton that asks a server whether a partner app id belongs to an invalid, free or paid user,
 * and keeps that answer in memory and in the appconfig preferences. loadSavedState restores the
 * last type and app id. setAppId then resets the type when the id differs, stores the new id and
 * starts an asynchronous GET with this object as listener. onHttpFinish maps the response to
 * partnerType and posts it on the PLAY_CONTROL event key, where request start and failure are
 * posted too. The remaining download callbacks are handed to DownloadCallbacks.
 */
package userinfo;

import logging.DebugLog;

import android.text.TextUtils;

import player.IObserver_Playcontrol;
import cn.zenrevik.base.http.HttpResult;
import cn.zenrevik.base.util.UrlManagerUtils;
import event.EventBus;
import event.EventKeys;
import download.DownloadCallbacks;
import network.DownloadListener2;
import http.HttpRequest;
import net.jalvovia.DownloadTask;
import prefs.PreferenceStore;

import java.io.IOException;

import org.json.JSONObject;

@Deprecated
public class PartnerTypeManager implements DownloadListener2 {
    private static final String logTag = "c";
    private static final PartnerTypeManager instance = new PartnerTypeManager();
    /**
     * -2 is never stored here; it appears only in posted events for request or parse failures.
     */
    private int partnerType = -1; //-1无效用户，0免费，1付费
    /**
     * Set only by loadSavedState; setAppId compares the incoming id against it.
     */
    private String partnerAppId = null;

    private PartnerTypeManager() {
    }

    public static PartnerTypeManager getInstance() {
        return instance;
    }

    @Override
    public boolean isEnabled() {
        // Whether this listener is enabled is decided by DownloadCallbacks, not by this class.
        return DownloadCallbacks.isEnabled(this);
    }

    @Override
    public void onHttpFailed(DownloadTask task, HttpResult code) {

        EventBus.getInstance().post(EventKeys.PLAY_CONTROL, new EventBus.EventCallback<IObserver_Playcontrol>() {
            @Override
            public void call() {
                // -2 reports a failed request together with the HTTP code and message; partnerType
                // itself keeps its previous value.
                ob.onPartnerTypeChanged(-2, "请求失败：" + code.code + "-" + code.message);
            }
        });
    }

    @Override
    public void onHttpStart(DownloadTask task, int bytesRead, HttpResult content) {
        EventBus.getInstance().post(EventKeys.PLAY_CONTROL, new EventBus.EventCallback<IObserver_Playcontrol>() {
            @Override
            public void call() {
                // Lets observers show a pending state before the result arrives.
                ob.onPartnerTypeRequesting();
            }
        });
    }

    @Override
    public void onHttpCancelled(DownloadTask task) {
        DownloadCallbacks.onHttpCancelled(this, task);
    }

    @Override
    public void onHttpProgress(DownloadTask task, long currentBytes, long totalBytes) {
        DownloadCallbacks.onHttpProgress(this, task, currentBytes, totalBytes);
    }

    @Override
    public void onCallFailure(network.HttpCall call, IOException e) {
        DownloadCallbacks.onCallFailure(this, call, e);
    }

    @Override
    public void onCallResponse(network.HttpCall call, network.HttpResponse response) {
        DownloadCallbacks.onCallResponse(this, call, response);
    }

    @Override
    public void onHttpComplete(DownloadTask task, HttpResult code) {
        DownloadCallbacks.onHttpComplete(this, task, code);
    }


    public void setAppId(String appId) {
        // A changed id drops the cached type at once, both in memory and in preferences, so the
        // type of the old id is not reported while the new request runs.
        if (!TextUtils.equals(this.partnerAppId, appId)) {
            DebugLog.print(logTag, "与保存的不一致，设置为无效");
            partnerType = -1;
            PreferenceStore.putInt("appconfig", "partner_type", -1, false);
        }
        PreferenceStore.putString("appconfig", "partner_app_id", appId, false);

        // This object receives the request callbacks, so the result ends up in onHttpFinish or
        // onHttpFailed.
        new HttpRequest().asyncGet(UrlManagerUtils.getPartnerTypeUrl(appId), this);
    }

    @Override
    public void onHttpData(DownloadTask task, int total, int current, byte[] data, int length) {

    }

    @Override
    public void onHttpFinish(DownloadTask task, HttpResult content) {
        String body = content.getBody();
        try {
            JSONObject jsonObject = new JSONObject(body);
            // The type comes from data.code; a body without a data object takes the invalid branch
            // below.
            jsonObject = jsonObject.optJSONObject("data");
            if (jsonObject != null) {
                // Example: data {"code":1} gives partnerType 1 and the paid message; a missing
                // code, or any value other than 0 or 1 such as 2, leaves -1.
                int code = jsonObject.optInt("code", -1);
                String msg = "无效用户";
                partnerType = -1;
                switch (code) {
                    case 0:
                        msg = "免费用户";
                        partnerType = 0;
                        break;
                    case 1:
                        msg = "付费用户";
                        partnerType = 1;
                        break;
                }
                PreferenceStore.putInt("appconfig", "partner_type", partnerType, false);
                String tip = msg;
                EventBus.getInstance().post(EventKeys.PLAY_CONTROL, new EventBus.EventCallback<IObserver_Playcontrol>() {
                    @Override
                    public void call() {
                        // partnerType is read from the field when call runs, while tip is a final
                        // copy taken now.
                        ob.onPartnerTypeChanged(partnerType, tip);
                    }
                });
            } else {
                // Unlike the branch above, this branch resets only the in-memory type and leaves
                // the stored preference untouched.
                partnerType = -1;
                EventBus.getInstance().post(EventKeys.PLAY_CONTROL, new EventBus.EventCallback<IObserver_Playcontrol>() {
                    @Override
                    public void call() {
                        ob.onPartnerTypeChanged(-1, "无效用户");
                    }
                });
            }
        } catch (Exception e) {
            // Any exception while parsing, such as malformed JSON, lands here; partnerType and the
            // preferences keep their previous values.
            EventBus.getInstance().post(EventKeys.PLAY_CONTROL, new EventBus.EventCallback<IObserver_Playcontrol>() {
                @Override
                public void call() {
                    ob.onPartnerTypeChanged(-2, "解析失败");
                }
            });
        }
    }

    public int getPartnerType() {
        return partnerType;
    }

    public void loadSavedState() {
        // Defaults are -1 when no type was stored and an empty string when no id was stored.
        partnerType = PreferenceStore.getInt("appconfig", "partner_type", -1);
        partnerAppId = PreferenceStore.getString("appconfig", "partner_app_id", "");
        DebugLog.print(logTag, "partnerType:" + partnerType + "  oldAppId:" + partnerAppId);
    }
}
