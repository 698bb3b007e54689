package api;

import app.music.request.AlbumRequestClient;
import cn.zenrevik.base.bean.quku.AlbumInfo;
import task.Cancelable;

/**
 * The songs of a 5.1 album, through the album request client. Call it on a thread with a looper:
 * the answer comes back on that thread.
 */
public final class FiveOneAlbumApi {
    private FiveOneAlbumApi() {
    }

    public static Cancelable fetchAlbumMusics(AlbumInfo albumInfo, FiveOneResultCallback callback) {
        return new AlbumRequestClient().loadAlbumMusic(albumInfo, callback::onResult);
    }
}
