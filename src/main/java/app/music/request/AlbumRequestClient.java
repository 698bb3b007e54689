/*
 * Implements the album requests in three steps: it fills a request-parameter object, wraps it with
 * the shared handler and the callback in an HttpRequestTask, and queues that task as a NET job on
 * KwThreadPool. The queued task itself is handed back as the Cancelable.
 */
package app.music.request;

import android.os.Handler;

import cn.zenrevik.base.bean.KwList;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.quku.AlbumInfo;
import cn.zenrevik.base.thread.KwThreadPool;

import player.model.BaseCgiParam;
import player.model.FiveOneAlbumParams;
import player.model.FiveOneMusicParams;
import model.PostRequestParams;

import app.http.HttpRequestTask;
import http.cache.HttpRunnable;

import callback.DataCallback;
import task.Cancelable;

public class AlbumRequestClient implements AlbumRequestApi {

    /**
     * Every request passes through here. The POST switch has to come before runJob, because once
     * the task is queued a pool thread may already be running it.
     */
    private <T> Cancelable submit(BaseCgiParam requestParams, DataCallback<T> callback) {
        HttpRunnable httpRunnable = new HttpRequestTask<>(handler, requestParams, callback);
        // POST params switch the task to a POST request
        if (requestParams instanceof PostRequestParams) {
            httpRunnable.setUsePost(true);
        }
        KwThreadPool.runJob(KwThreadPool.JobType.NET, httpRunnable);
        return httpRunnable;
    }

    /**
     * new Handler() binds to the Looper of the thread that constructs this client, and it throws
     * if that thread has none.
     */
    private Handler handler = new Handler();

    @Override
    public Cancelable loadAlbumMusic(AlbumInfo albumInfo, DataCallback<KwList<Music>> callback) {
        FiveOneMusicParams params = new FiveOneMusicParams();
        // albumInfo must be non-null, because its code, name and tag are read here before any task
        // exists.
        params.setAlbumCode(albumInfo.getAlbumCode());
        params.setAlbumName(albumInfo.getName());
        params.setAlbumTag(albumInfo.getAlbumTag());
        return submit(params, callback);
    }

    @Override
    public Cancelable loadAlbums(DataCallback<KwList<AlbumInfo>> callback) {
        return submit(new FiveOneAlbumParams(), callback);
    }
}
