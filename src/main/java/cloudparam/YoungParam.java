package cloudparam;

import cn.zenrevik.mod.list.cloud.bean.CloudMusicList;
import player.model.BaseCgiParam;

/**
 * Removes songs from a cloud song list; key identifies the change. The answer is whether it
 * worked.
 */
public class YoungParam extends BaseCgiParam {
    private final String key;
    private CloudMusicList musicList;
    private long[] musicIds;

    public YoungParam(String key) {
        this.key = key;
    }

    public void setMusicList(CloudMusicList musicList) {
        this.musicList = musicList;
    }

    public void setMusicIds(long[] musicIds) {
        this.musicIds = musicIds;
    }
}
