/*
 * Parses the favorites answer. It checks the code, then turns each object in data.list into a bean
 * through JsonBeans, using the class that itemTypeOf picks for the favorite type. It wraps the
 * beans with the total.
 */
package parser;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import cn.zenrevik.base.bean.quku.AlbumInfo;
import cn.zenrevik.base.bean.quku.ArtistInfo;
import cn.zenrevik.base.bean.quku.BaseQukuItem;
import cn.zenrevik.base.bean.quku.SongListInfo;
import cn.zenrevik.open.FavoriteType;
import favorite.FavoriteList;

/**
 * Reads the favorites service's answer {"code", "msg", "data": {"total", "list": [...]}} into the
 * items of the asked kind.
 */
public final class FavoriteParser {

    private FavoriteParser() {
    }

    /**
     * @throws Exception when the answer is not JSON or reports a failure code
     */
    public static FavoriteList parse(String content, FavoriteType type) throws Exception {
        JSONObject root = new JSONObject(content);
        // A missing code counts as 200, so an answer without one is read as success.
        int code = root.optInt("code", 200);
        if (code != 0 && code != 200) {
            throw new IllegalStateException(root.optString("msg", "code " + code));
        }
        JSONObject data = root.optJSONObject("data");
        // No data object gives null rather than an empty list, so callers must check for null.
        if (data == null) {
            return null;
        }
        JSONArray array = data.optJSONArray("list");
        List<BaseQukuItem> items = new ArrayList<>();
        Class<? extends BaseQukuItem> itemType = itemTypeOf(type);
        // A missing list gives no items, and entries that are not objects are skipped.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            if (json != null) {
                items.add(JsonBeans.fill(itemType, json));
            }
        }
        // Without a "total" member, the number of items read is used as the total.
        return new FavoriteList(items, data.optInt("total", items.size()));
    }

    static Class<? extends BaseQukuItem> itemTypeOf(FavoriteType type) {
        // A null type throws NullPointerException at the switch; every type other than Artist and
        // Album reads as a song list.
        switch (type) {
            case Artist:
                return ArtistInfo.class;
            case Album:
                return AlbumInfo.class;
            default:
                return SongListInfo.class;
        }
    }
}
