/*
 * Turns skin.conf JSON text into a SkinPack, or returns null when the text is not a JSON object.
 * Missing string fields become empty strings and a missing id becomes 0 through optString and
 * optLong; needPay and versionCode are set only when present. A skinUrl key makes the pack type 3
 * and replaces id with skinId; otherwise it is type 2, so a parsed pack never gets type 1, the
 * type SkinManager gives its built-in default.
 */
package app.skin;

import logging.Logger;

import cn.zenrevik.mod.skin.SkinPack;

import org.json.JSONObject;

public class SkinPackParser {

    private static final String logTag = "c";

    public static SkinPack parse(String package_) {
        SkinPack skinPack;
        JSONObject jo;
        try {
            jo = new JSONObject(package_);
        } catch (Exception e) {
            Logger.error(logTag, " m:parse ", e);
            jo = null;
        }

        if (jo == null) {
            skinPack = null;
        }else {
            skinPack = new SkinPack();
            String skinCover = jo.optString("skinCover");
            skinPack.setSkinCover(skinCover);
            String skinName = jo.optString("skinName");
            skinPack.setSkinName(skinName);
            String skinPath = jo.optString("skinPath");
            skinPack.setId(jo.optLong("id"));
            Logger.log(logTag, "skinPath: " + skinPath);
            skinPack.setSkinPath(skinPath);
            String thumbnailPath = jo.optString("skinThumbnailPath");
            skinPack.setThumbnailPath(thumbnailPath);
            String thumbnailVerticalPath = jo.optString("skinThumbnailVerticalPath");
            skinPack.setThumbnailVerticalPath(thumbnailVerticalPath);
            String skinFile = jo.optString("skinFile");
            skinPack.setSkinFile(skinFile);
            if (jo.has("needPay")) {
                skinPack.setNeedPay(jo.optBoolean("needPay"));
            }
            if (jo.has("versionCode")) {
                skinPack.setVersionCode(jo.optInt("versionCode"));
            }
            if (jo.has("skinUrl")) {
                skinPack.setType(3);
                skinPack.setSkinUrl(jo.optString("skinUrl"));
                // If skinUrl is present but skinId is absent, id becomes 0.
                skinPack.setId(jo.optLong("skinId"));
            } else {
                skinPack.setType(2);
            }
        }

        return skinPack;
    }
}
