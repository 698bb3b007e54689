/*
 * Callbacks for an id added or removed, plus one that carries a Music.
 */
package app.player;

import cn.zenrevik.base.bean.Music;
import app.listener.BaseListener;

public interface CollectListener extends BaseListener {
    void onCollectAdded(String id);

    void onCollectMusic(Music music);

    void onCollectRemoved(String id);
}
