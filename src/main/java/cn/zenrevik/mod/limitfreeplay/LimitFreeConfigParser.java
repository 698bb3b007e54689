/*
 * Parses the limited-free-play configuration response. It reads the "free" JSON array, builds one
 * LimitFreePlayConfig per object entry and stores the list as the result data. Failures are
 * reported through result codes on the ParseResult, not through thrown exceptions.
 */
package cn.zenrevik.mod.limitfreeplay;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import logging.Logger;
import parser.BaseResultParser;
import request.Request;

public final class LimitFreeConfigParser extends BaseResultParser {
    private final String defaultVoiceUrl;

    public LimitFreeConfigParser() {
        this.defaultVoiceUrl = "https://downsc.chinaz.net/Files/DownLoad/sound1/202309/y2082.wav";
    }

    @Override
    public void parse(String result, Request.ParseResult res) {
        // With no ParseResult there is nowhere to report, so it returns silently; a null body sets
        // -10001 and any exception while parsing sets -10002.
        if (res == null) {
            return;
        }
        if (result == null) {
            res.setCode(-10001);
            return;
        }
        try {
            List configs = new ArrayList<>();
            JSONArray freeArray = new JSONObject(result).optJSONArray("free");
            // A body without a "free" array returns with neither data nor an error code set.
            if (freeArray == null) {
                return;
            }
            int length = freeArray.length();
            // For {"free":[{"id":5,"promptStatus":1},3]} one config results, with id 5,
            // promptStatus true and freeNum 0, and the entry 3 is skipped.
            for (int i = 0; i < length; i++) {
                JSONObject freeObj = freeArray.optJSONObject(i);
                // Non-object entries are skipped, missing numeric fields fall back to 0 through
                // the opt getters, and promptStatus is true only when the field is exactly 1.
                if (freeObj != null) {
                    LimitFreePlayConfig.Companion.createDefault();
                    int id = freeObj.optInt("id");
                    String position = freeObj.optString("position");
                    int freeNum = freeObj.optInt("freeNum");
                    boolean promptStatus = freeObj.optInt("promptStatus") == 1;
                    String promptTitle = freeObj.optString("promptTitle");
                    int promptVoiceNum = freeObj.optInt("promptVoiceNum");
                    String promptVoiceUrl = freeObj.optString("promptVoiceUrl");
                    String promptBar01 = freeObj.optString("promptBar");
                    String promptBar02 = freeObj.optString("promptBar2");
                    String icon = freeObj.optString("icon");
                    String payUrl = freeObj.optString("payUrl");
                    int freeType = freeObj.optInt("freeType");
                    long freeTime = freeObj.optLong("freeTime");
                    String exhaustVoiceUrl = freeObj.optString("exhaustVoiceUrl");
                    // A result timestamp of 0 counts as unset and is replaced by the current time.
                    long timestamp = res.timestamp;
                    if (0L == timestamp) {
                        timestamp = System.currentTimeMillis();
                    }
                    LimitFreePlayConfig configBean = new LimitFreePlayConfig(id, position, true, promptStatus, freeNum, promptVoiceNum, timestamp, promptVoiceUrl, promptBar01, promptBar02, icon, payUrl, freeType, freeTime, exhaustVoiceUrl);
                    configBean.getConfigTimestamp();
                    configBean.setTipText(promptTitle);
                    // The whole entry's JSON text is kept as the session key.
                    configBean.setSessionKey(freeObj.toString());
                    configs.add(configBean);
                }
            }
            res.setData(configs);
            Logger.debug("LimitFreePlayConfigResultParser", "限免配置:" + result);
        } catch (Exception e) {
            res.setCode(-10002);
        }
    }
}
