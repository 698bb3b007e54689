/*
 * Parses one limited-free-play status object into a LimitFreeStatus and stores it as the result
 * data. It uses the same codes as the config parser, -10001 for a null body and -10002 for a parse
 * failure, and missing numeric fields become 0.
 */
package cn.zenrevik.mod.limitfreeplay;

import org.json.JSONObject;

import logging.Logger;
import parser.BaseResultParser;
import request.Request;

public final class LimitFreeStatusParser extends BaseResultParser<LimitFreeStatus> {
    @Override
    public void parse(String result, Request.ParseResult<LimitFreeStatus> res) {
        if (res == null) {
            return;
        }
        if (result == null) {
            res.setCode(-10001);
            return;
        }
        try {
            JSONObject json = new JSONObject(result);
            LimitFreeStatus.Companion.prepare();
            int id = json.optInt("id");
            int freeType = json.optInt("freeType");
            int freeNum = json.optInt("freeNum");
            long freeTime = json.optLong("freeTime");
            int freeCount = json.optInt("freeCount");
            int useNum = json.optInt("useNum");
            // A result timestamp of 0 counts as unset and is replaced by the current time.
            long timestamp = res.timestamp;
            if (0L == timestamp) {
                timestamp = System.currentTimeMillis();
            }
            res.setData(new LimitFreeStatus(timestamp, id, freeType, freeNum, freeTime, freeCount, useNum));
            Logger.debug("LimitFreePlayImpl", "限免配置:" + result);
        } catch (Exception e) {
            res.setCode(-10002);
        }
    }
}
