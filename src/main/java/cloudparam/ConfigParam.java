package cloudparam;

import cn.zenrevik.mod.list.cloud.bean.CloudMusicList;
import player.model.BaseCgiParam;

/**
 * Creates (type 4) or deletes (type 2) a cloud song list; the answer is the new list's id or
 * whether it was deleted.
 */
public class ConfigParam extends BaseCgiParam {
    private int type;
    private CloudMusicList musicList;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setMusicList(CloudMusicList musicList) {
        this.musicList = musicList;
    }
}
