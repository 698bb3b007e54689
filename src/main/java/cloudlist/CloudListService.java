/*
 * Contract for cloud song-list edits; each call starts a request and returns a Cancelable, and the
 * outcome goes to the given ResultCallback.
 */
package cloudlist;

import android.os.Handler;

import callback.ResultCallback;

import task.Cancelable;

import cn.zenrevik.mod.list.cloud.bean.CloudMusicList;

public interface CloudListService {

    /**
     * Handler that requests created after this call use to deliver results.
     */
    void setHandler(Handler handler);

    /**
     * 创建列表
     */
    Cancelable createMusicList(CloudMusicList musicList, ResultCallback<Long> callback);

    /**
     * 删除列表
     */
    Cancelable deleteMusicList(long listId, ResultCallback<Boolean> callback);

    /**
     * 收藏歌单
     */
    Cancelable collectList(long listId, ResultCallback<Boolean> callback);

    /**
     * 添加歌曲到列表
     */
    Cancelable addMusicsToList(CloudMusicList musicList, String key, long[] musicId, ResultCallback<Boolean> callback);

    /**
     * 从列表移除歌曲
     */
    Cancelable removeMusicsFromList(CloudMusicList musicList, String removeKey, long[] musicIds, ResultCallback<Boolean> callback);

}
