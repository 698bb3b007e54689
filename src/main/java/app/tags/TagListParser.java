/*
 * Turns a JSON response into a list of tags, each with its own child tags. The bytes become a
 * string, the data field is parsed as an object, and each entry of its list array becomes a
 * TSTagInfo with TSChildTagListInfo children from tagList. Any exception is caught and recorded on
 * the Result, which gets the list in every case, whether complete or partial.
 */
package app.tags;

import result.Result;
import result.ResultParser;
import logging.Logger;
import cn.zenrevik.base.util.StringUtils;
import cn.zenrevik.bean.TSChildTagListInfo;
import cn.zenrevik.bean.TSTagInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TagListParser implements ResultParser<List<TSTagInfo>> {

    private final String tag = "TSTagListParser";

    @Override
    public Result<List<TSTagInfo>> parse(byte[] bytes) {
        List<TSTagInfo> list = new ArrayList<>();
        Result<List<TSTagInfo>> result = new Result<>();
        try {
            String jsonStr = StringUtils.bytesToString(bytes);
            Logger.debug(tag, "jsonStr: " + jsonStr);
            JSONObject root = new JSONObject(jsonStr);
            String dataJsonStr = root.optString("data");
            // optString returns an object value as its JSON text, so data may be a nested object
            // or a string holding JSON. Anything else makes this constructor throw.
            JSONObject dataJson = new JSONObject(dataJsonStr);
            JSONArray listArray = dataJson.optJSONArray("list");
            // A missing list gives an empty result with no error set.
            if (listArray != null) {
                for (int i = 0; i < listArray.length(); i++) {
                    TSTagInfo tagInfo = new TSTagInfo();
                    List<TSChildTagListInfo> childTagList = new ArrayList<>();
                    // A non-object entry gives null here, so the next call throws and ends the
                    // loop in the catch.
                    JSONObject jsonObject = listArray.optJSONObject(i);
                    tagInfo.setName(jsonObject.optString("name"));
                    // Missing fields fall back to the defaults of optInt and optString instead of
                    // failing.
                    tagInfo.setDigest(jsonObject.optInt("digest"));
                    tagInfo.setId(jsonObject.optInt("id"));
                    tagInfo.setType(jsonObject.optString("type"));
                    tagInfo.setIsShow(jsonObject.optInt("isShow"));

                    JSONArray tagListArray = jsonObject.optJSONArray("tagList");
                    // A tag without tagList still gets an empty child list.
                    if (tagListArray != null) {
                        for (int j = 0; j < tagListArray.length(); j++) {
                            JSONObject jsonObjectChild = tagListArray.optJSONObject(j);
                            TSChildTagListInfo tsChildTagListInfo = new TSChildTagListInfo();
                            tsChildTagListInfo.setId(jsonObjectChild.optInt("id"));
                            tsChildTagListInfo.setName(jsonObjectChild.optString("name"));
                            tsChildTagListInfo.setIsShow(jsonObjectChild.optInt("isShow"));
                            childTagList.add(tsChildTagListInfo);
                        }
                    }

                    tagInfo.setChildTagListInfos(childTagList);
                    list.add(tagInfo);
                }
            }
        } catch (Exception e) {
            Logger.debug(tag, "e: " + e.getMessage());
            // Code 3102 is set with a message and the exception text. Tags parsed before the
            // failure are still returned below.
            result.setCode(3102);
            result.setMessage("解析异常");
            result.setDetail("e: " + e.getMessage());
        }

        result.setData(list);
        return result;
    }

}
