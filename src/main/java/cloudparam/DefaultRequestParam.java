package cloudparam;

import cn.zenrevik.mod.list.cloud.bean.CloudMusicList;
import player.model.BaseCgiParam;

/**
 * Collects another user's song list into the cloud; the answer is whether it worked.
 */
public class DefaultRequestParam extends BaseCgiParam {
    private int type;
    private CloudMusicList musicList;

    public void setType(int type) {
        this.type = type;
    }

    public void setMusicList(CloudMusicList musicList) {
        this.musicList = musicList;
    }
}
