package cloudparam;

import cn.zenrevik.mod.list.cloud.bean.CloudMusicList;
import player.model.BaseCgiParam;

/**
 * Changes the songs of one of the user's cloud lists: the list, the songs' ids and the operation
 * (the key the caller gives), sent as "op".
 */
public class TokenParam extends BaseCgiParam {

    private final String op;
    private CloudMusicList musicList;
    private long[] musicIds;

    public TokenParam(String op) {
        this.op = op;
    }

    public String getOp() {
        return op;
    }

    public void setMusicList(CloudMusicList musicList) {
        this.musicList = musicList;
    }

    public void setMusicIds(long[] musicIds) {
        this.musicIds = musicIds;
    }
}
