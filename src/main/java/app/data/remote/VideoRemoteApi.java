/*
 * Declares asynchronous video operations that return a Cancelable and deliver results through
 * DataCallback. bindHandler gives implementations an Android Handler.
 */
package app.data.remote;

import android.os.Handler;

import callback.DataCallback;
import task.Cancelable;

import cn.zenrevik.base.bean.video.Video;
import cn.zenrevik.base.bean.video.VideoList;

import java.util.List;

/**
 * Abstraction over Video remote operations.
 */
public interface VideoRemoteApi {

    Cancelable loadVideoList(long categoryId, DataCallback<List<Video>> callback);
    /**
     * Paged search: page and pageSize pick the slice, and the result is a VideoList, not a plain
     * list.
     */
    Cancelable searchVideos(String keyword, int page, int pageSize, boolean sync, DataCallback<VideoList> callback);
    Cancelable getVideoUrl(long vid, DataCallback<String> callback);

    void bindHandler(Handler handler);
}
