package api;

import app.model2.RequestResult;
import cn.zenrevik.base.bean.KwList;
import cn.zenrevik.base.bean.Music;

/**
 * Receives the songs of a 5.1 album.
 */
public interface FiveOneResultCallback {
    void onResult(RequestResult<KwList<Music>> fiveOneMusicData);
}
