package cloudparam;

import cn.zenrevik.mod.list.cloud.bean.CloudMusicList;
import player.model.BaseCgiParam;

/**
 * One page (pn, rn songs) of a cloud song list with its changes.
 */
public class CloudParam extends BaseCgiParam {
    private int pn;
    private int rn;
    private CloudMusicList musicList;

    public void setPn(int pn) {
        this.pn = pn;
    }

    public void setRn(int rn) {
        this.rn = rn;
    }

    public void setMusicList(CloudMusicList musicList) {
        this.musicList = musicList;
    }
}
