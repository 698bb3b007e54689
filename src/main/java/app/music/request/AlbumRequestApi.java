/*
 * Declares two album requests; each reports through a DataCallback and returns a Cancelable
 * handle.
 */
package app.music.request;

import cn.zenrevik.base.bean.KwList;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.quku.AlbumInfo;

import callback.DataCallback;
import task.Cancelable;

public interface AlbumRequestApi {
    Cancelable loadAlbumMusic(AlbumInfo album, DataCallback<KwList<Music>> callback);

    Cancelable loadAlbums(DataCallback<KwList<AlbumInfo>> callback);
}
