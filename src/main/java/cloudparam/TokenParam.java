package cloudparam;

import cn.zenrevik.mod.list.cloud.bean.CloudMusicList;
import player.model.BaseCgiParam;

/**
 * Adds songs to one of the user's cloud lists: the list, the songs' ids and the token of the
 * user's cloud session.
 */
public class TokenParam extends BaseCgiParam {

    private final String token;
    private CloudMusicList musicList;
    private long[] musicIds;

    public TokenParam(String token) {
        this.token = token;
    }

    public void setMusicList(CloudMusicList musicList) {
        this.musicList = musicList;
    }

    public void setMusicIds(long[] musicIds) {
        this.musicIds = musicIds;
    }
}
