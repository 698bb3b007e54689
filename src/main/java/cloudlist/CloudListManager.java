/*
 * Sends cloud song-list operations to the server as POST requests and delivers each result to a
 * ResultCallback through a shared Handler. Each request method fills a request parameter object
 * and hands it to one of two paths. The first is submit, which checks the callback and login
 * first. The second is the JSON path (postJson, executePost), which posts a JSON body built from
 * the parameter or by hand. Asynchronous requests run as NET jobs on KwThreadPool. Synchronous
 * ones run on the caller's thread with the handler cleared. Each request method returns its task
 * as a Cancelable.
 */
package cloudlist;

import android.os.Handler;

import callback.ResultCallback;

import task.Cancelable;

import cn.zenrevik.application.App;
import cn.zenrevik.base.thread.KwThreadPool;
import cn.zenrevik.base.util.DeviceUtils2;
import cn.zenrevik.base.util.UrlManagerUtils;
import cn.zenrevik.mod.list.cloud.bean.ChangedCloudMusicList;
import cn.zenrevik.mod.list.cloud.bean.CloudMusicList;

import logging.Logger;

import app.http.HttpRequestTask;
import app.model2.RequestResult;
import app.music.request.KeyedRequest;

import cloudparam.AlbumParam;
import cloudparam.CloudParam;
import cloudparam.ConfigParam;
import cloudparam.DefaultRequestParam;
import cloudparam.FavParam;
import cloudparam.SearchParam;
import cloudparam.TokenParam;
import cloudparam.YoungParam;

import prefs.PreferenceStore;

import http.cache.HttpRunnable;

import cloudtask.ChangedListRequestTask;

import player.model.BaseCgiParam;

import userinfo.UserInfoHelper;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 云列表管理接口，所有联网请求都使用post请求
 */
public class CloudListManager implements CloudListService {

    private static final String TAG = "a";

    /**
     * Handler passed to every task at construction time, so a later setHandler does not change
     * tasks that were already created.
     */
    private Handler handler = App.getMainHandler();

    @Override
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Reports the not-logged-in failure synchronously on the calling thread, with code 3006, and
     * returns false so the request is not sent.
     */
    private <T> boolean checkLogin(ResultCallback<T> callback) {
        if (UserInfoHelper.isLoggedIn()) {
            return true;
        }
        Logger.info(TAG, "用户未登录，请求不执行");
        RequestResult<T> result = errorResult(3006, "用户未登录");
        callback.onFail(result);
        return false;
    }

    /**
     * A null callback is rejected with only a log line before the login check, so checkLogin never
     * calls onFail on null.
     */
    private <T> boolean checkCallback(ResultCallback<T> callback) {
        if (callback == null) {
            Logger.info(TAG, "接口回调未null，请求不执行");
            return false;
        }
        if (!checkLogin(callback)) {
            return false;
        }
        return true;
    }

    private <T> Cancelable submit(BaseCgiParam param, ResultCallback<T> callback) {
        return submitRequest(param, callback, false);
    }

    /**
     * The task is built before the checks so a Cancelable can be returned even when the request is
     * refused; in that case the task is never run.
     */
    private <T> Cancelable submitRequest(BaseCgiParam param, ResultCallback<T> callback, boolean syn) {
        HttpRunnable run = new HttpRequestTask<T>(handler, param, callback) {
            @Override
            public void run() {
                super.run();
            }
        };
        if (!checkCallback(callback)) {
            return run;
        }
        run.setUsePost(true);
        // With syn true the request runs on the caller's thread without a handler, and this method
        // returns only after it has finished.
        if (syn) {
            run.setHandler(null);
            run.run();
        } else {
            KwThreadPool.execute(KwThreadPool.JobType.NET, run);
        }
        return run;
    }

    /**
     * Posts asynchronously with the cache allowed, going straight to executePost without the
     * callback and login checks that submit makes.
     */
    private <T> Cancelable postJson(BaseCgiParam param, JSONObject postBody, ResultCallback<T> callback) {
        return createPost(false, false, param, postBody, callback);
    }

    /**
     * A null body returns the task unstarted, so its callback is never called. Otherwise the body
     * is the JSON text with a JSON content-type header. The task then runs inline (synchronous,
     * handler cleared) or as a NET job.
     */
    private <T> Cancelable executePost(HttpRequestTask<T> run, boolean ignoreCache, boolean synchronous, JSONObject postBody) {
        if (postBody == null) {
            Logger.debug(TAG, "请传入 postBody");
            return run;
        }
        run.setUsePost(true);
        run.setIgnoreCache(ignoreCache);
        run.setPostData(postBody.toString().getBytes());
        run.addHeader("Content-Type", "application/json");
        if (synchronous) {
            run.setHandler(null);
            run.run();
        } else {
            KwThreadPool.execute(KwThreadPool.JobType.NET, run);
        }
        return run;
    }

    private <T> Cancelable createPost(boolean ignoreCache, boolean synchronous, BaseCgiParam param, JSONObject postBody, ResultCallback<T> callback) {
        HttpRequestTask<T> run = new HttpRequestTask<T>(handler, param, callback);

        return executePost(run, ignoreCache, synchronous, postBody);
    }

    /**
     * Builds a failure result with the given code and message, using KeyedRequest as the concrete
     * RequestResult.
     */
    private <T> RequestResult<T> errorResult(int code, String msg) {
        RequestResult<T> result = new KeyedRequest<>();
        result.setCode(code);
        result.setMessage(msg);
        return result;
    }

    /**
     * Goes through submit, so the callback and login are checked before the list object is sent;
     * the success value is a Long.
     */
    @Override
    public Cancelable createMusicList(CloudMusicList musicList, ResultCallback<Long> callback) {
        ConfigParam param = new ConfigParam();
        param.setType(4);
        param.setMusicList(musicList);
        return submit(param, callback);
    }

    /**
     * Sends a CloudMusicList holding only the id, through the checked submit path.
     */
    @Override
    public Cancelable deleteMusicList(long listId, ResultCallback<Boolean> callback) {
        ConfigParam param = new ConfigParam();
        param.setType(2);
        CloudMusicList list = new CloudMusicList();
        list.setId(listId);
        param.setMusicList(list);
        return submit(param, callback);
    }

    /**
     * Same id-only list as deleteMusicList, but the parameter is serialised to JSON and posted
     * through postJson.
     */
    @Override
    public Cancelable collectList(long listId, ResultCallback<Boolean> callback) {
        DefaultRequestParam param = new DefaultRequestParam();
        param.setType(2);
        CloudMusicList list = new CloudMusicList();
        list.setId(listId);
        param.setMusicList(list);
        JSONObject postBody = UrlManagerUtils.toJson(param);
        return postJson(param, postBody, callback);
    }

    /**
     * Builds the body by hand: pid is the list id, ids the song ids as a JSON array (musicId {11,
     * 12} gives [11,12]), uid and sid come from stored login preferences, op from the token
     * parameter and ver from the app version. The task is always run asynchronously, without the
     * callback and login checks.
     */
    @Override
    public Cancelable addMusicsToList(CloudMusicList musicList, String key, long[] musicId, ResultCallback<Boolean> callback) {
        TokenParam param = new TokenParam(key);
        param.setMusicList(musicList);
        param.setMusicIds(musicId);
        HttpRequestTask<Boolean> run = new HttpRequestTask<>(handler, param, callback);

        // 发送 POST 请求
        run.setUsePost(true);
        run.addHeader("Content-Type", "application/json");

        JSONObject postData = new JSONObject();
        try {
            String uid = PreferenceStore.getString("", "login_uid", "");
            String sid = PreferenceStore.getString("", "login_sid", "");
            JSONArray idsStr = new JSONArray();
            for (long id : musicId) {
                idsStr.put(id);
            }
            postData.put("pid", musicList.getId());
            postData.put("ids", idsStr);
            postData.put("uid", uid);
            postData.put("sid", sid);
            postData.put("op", param.getOp());
            postData.put("ver", DeviceUtils2.getVersionName());
            // the session id is kept out of the log
            JSONObject logData = new JSONObject(postData.toString());
            logData.remove("sid");
            Logger.info(TAG, " m:updateMusicToList postData:" + logData);
            run.setPostData(postData.toString().getBytes());
        } catch (Exception e) {
            Logger.info(TAG, " m:updateMusicToList e:" + e);
        }
        KwThreadPool.execute(KwThreadPool.JobType.NET, run);
        return run;
    }

    /**
     * The removal key goes into YoungParam, and the whole parameter is serialised as the body.
     */
    @Override
    public Cancelable removeMusicsFromList(CloudMusicList musicList, String removeKey,
                                           long[] musicIds, ResultCallback<Boolean> callback) {
        YoungParam param = new YoungParam(removeKey);
        param.setMusicList(musicList);
        param.setMusicIds(musicIds);
        JSONObject postBody = UrlManagerUtils.toJson(param);
        return postJson(param, postBody, callback);
    }

    /**
     * Chooses the request form by DeviceUtils2.isNewCloudApi(): when true it delegates to
     * fetchListPageV2 (FavParam), otherwise it uses CloudParam. Both set the pn/rn page fields and
     * allow the cache. Both use ChangedListRequestTask, so the result is a ChangedCloudMusicList,
     * and isSyn true runs the request on the caller's thread.
     */
    public Cancelable fetchListPage(CloudMusicList musicList, int startPn, int rn,
                                    ResultCallback<ChangedCloudMusicList> callback, boolean isSyn) {
        if (DeviceUtils2.isNewCloudApi()) {
            return fetchListPageV2(musicList, startPn, rn, callback, isSyn);
        }
        CloudParam param = new CloudParam();
        param.setPn(startPn);
        param.setRn(rn);
        param.setMusicList(musicList);
        JSONObject postBody = UrlManagerUtils.toJson(param);
        return executePost(new ChangedListRequestTask<>(handler, param, callback), false, isSyn, postBody);
    }

    public Cancelable fetchListPageV2(CloudMusicList musicList, int startPn, int rn,
                                      ResultCallback<ChangedCloudMusicList> callback, boolean isSyn) {
        FavParam param = new FavParam();
        param.setPn(startPn);
        param.setRn(rn);
        param.setMusicList(musicList);
        JSONObject postBody = UrlManagerUtils.toJson(param);
        return executePost(new ChangedListRequestTask<>(handler, param, callback), false, isSyn, postBody);
    }

    /**
     * Uses submit, so it requires login and sends the parameter without a JSON body.
     */
    public Cancelable fetchAllLists(ResultCallback<List<CloudMusicList>> callback) {
        AlbumParam param = new AlbumParam();
        return submit(param, callback);
    }

    /**
     * Posts a default SearchParam as JSON through postJson, without the login check.
     */
    public Cancelable fetchRecommendedLists(ResultCallback<List<CloudMusicList>> callback) {
        SearchParam param = new SearchParam();
        JSONObject postBody = UrlManagerUtils.toJson(param);
        return postJson(param, postBody, callback);
    }

}
