/*
 * Fetches a logged-in user's favorite artists, albums or song lists over HTTP and reports them to
 * a FavoriteApi.Listener. createRequest wraps the listener in an H5Reporter and fails early
 * through that listener when the network is down, the user is logged out or no URL could be built.
 * Otherwise it builds an HttpTask whose URL, CGI properties, body and parsing depend on the
 * favorite type. The task runs on the network thread pool and delivers its result through the main
 * handler to notifyFavorites. That method maps the result code to a request state for the
 * listener. The reporter is returned at once, before any result arrives.
 */
package app.userinfo;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.model2.RequestResult;

import request.H5Reporter;
import request.FavoriteApi;

import cn.zenrevik.application.App;
import cn.zenrevik.base.bean.UserInfo;
import cn.zenrevik.base.thread.KwThreadPool;
import cn.zenrevik.base.util.DeviceUtils2;
import cn.zenrevik.base.util.NetworkUtils;
import cn.zenrevik.base.util.StringUtils;
import cn.zenrevik.base.util.UrlManagerUtils;
import cn.zenrevik.mod.quku.QukuRequestState;
import cn.zenrevik.open.FavoriteType;

import remote.HttpTask;
import remote.RequestStates;

import cgi.CgiModel;

import logging.Logger;

import json.JsonParser;

import org.json.JSONObject;

import model.FavoritePageParams;

import favorite.FavoriteList;

import userinfo.FavoriteRequestFactory;
import userinfo.UserInfoHelper;

import parser.FavoriteParser;

public class UserFavoriteFetcher implements FavoriteRequestFactory {
    /**
     * Turns any JSON object into a code-0 result whose data is the object's text form.
     */
    final JsonParser<String> stringParser = new JsonParser<String>() {
        @Override
        protected RequestResult<String> parse(JSONObject json) {
            RequestResult<String> result = new RequestResult<>();
            result.setCode(0);
            result.setData(json.toString());
            return result;
        }
    };

    /**
     * Reads the listener when the result is delivered, so a reporter with no callback set gets
     * nothing. The numeric result code is translated by RequestStates.fromCode.
     */
    private static void notifyFavorites(H5Reporter<FavoriteApi.Listener> reporter, RequestResult<FavoriteList> result) {
        Logger.debug("IUserFavoriteMgr", "fetchUserFavorite result: " + result);
        FavoriteApi.Listener listener = reporter.getCallback();
        if (listener != null) {
            listener.onFavoritesResult(RequestStates.fromCode(result.getCode()), result.getMessage(), result.getData());
        }

    }

    @Override
    public H5Reporter<FavoriteApi.Listener> createRequest(FavoriteType type, int page, int size, FavoriteApi.Listener callback) {
        Logger.debug("IUserFavoriteMgr", "fetchUserFavorite FavoriteType: " + type + " page: " + page + " count: " + size);
        // This reporter is what the caller gets back on every path, including the early failures
        // below.
        H5Reporter<FavoriteApi.Listener> reporter = new H5Reporter.Impl<>();
        reporter.setCallback(callback);
        if (!NetworkUtils.isAvailable()) {
            Logger.warn("IUserFavoriteMgr", "fetchUserFavorite fail，net is not available");
            // Early failures call the listener on the calling thread with no data, before
            // createRequest returns.
            reporter.getCallback().onFavoritesResult(QukuRequestState.NET_UNAVAILABLE, "网络不可得", null);
            return reporter;
        }
        // The user is read before the login check, and the task below captures it for the uid.
        UserInfo userInfo = UserInfoHelper.getUserInfo();
        if (!UserInfoHelper.isLoggedIn()) {
            Logger.warn("IUserFavoriteMgr", "fetchUserFavorite 用户未登录");
            reporter.getCallback().onFavoritesResult(QukuRequestState.FAILURE, "未登录", null);
            return reporter;
        }

        // Paging is by offset. Page 2 with size 20 asks for 20 items starting at 40, so page 0
        // starts at 0.
        String url = null;
        // Artist and album share one URL builder and differ only in its last argument. Any other
        // type leaves url null.
        switch (type) {
            case Artist:
                url = UrlManagerUtils.getFavoriteUrl(userInfo.getUid(), size, size * page, 4);
                break;
            case Album:
                url = UrlManagerUtils.getFavoriteUrl(userInfo.getUid(), size, size * page, 7);
                break;
            case SongList:
                url = UrlManagerUtils.getUserFavoriteListUrl(userInfo.getUid(), size, size * page);
                break;
        }

        Logger.warn("IUserFavoriteMgr", "http -> 用户收藏的资产url：" + url);

        // An empty URL stops the request only when the new API is off. With it on, the request
        // goes ahead.
        if (TextUtils.isEmpty(url) && !DeviceUtils2.isNewApi()) {
            Logger.debug("IUserFavoriteMgr", "fetchUserFavorite url is empty, type " + type);
            reporter.getCallback().onFavoritesResult(QukuRequestState.FAILURE, "URL为空", null);
            return reporter;
        }

        // url is reassigned in the switch, so this single-assignment copy is what the anonymous
        // task captures.
        String requestUrl = url;
        HttpTask<FavoriteList> task = new HttpTask<FavoriteList>() {
            @Override
            protected String getUrl() {
                return requestUrl;
            }

            @Override
            protected CgiModel.CgiProperties getCgiProperties() {
                // Unlike the URL switch, this one falls back to the song-list properties for any
                // type other than album or artist.
                String name;
                String src;
                switch (type) {
                    case Album:
                        name = "COLLECT_ALBUM";
                        src = "ALBUM";
                        break;
                    case Artist:
                        name = "COLLECT_ARTIST";
                        src = "ARTIST_LIST";
                        break;
                    case SongList:
                    default:
                        name = "COLLECT_SONG_LIST";
                        src = "SONG_LIST";
                        break;
                }

                return new CgiModel.CgiProperties(name).setSource(src);
            }

            @Override
            protected byte[] getPostBody() {
                // Only a song-list request under the new API gets a custom JSON body, built from
                // uid, size and offset. Every other case keeps the base body.
                if (DeviceUtils2.isNewApi()) {
                    if (type == FavoriteType.SongList) {
                        FavoritePageParams model = new FavoritePageParams(userInfo.getUid(), size, page * size);
                        JSONObject object = UrlManagerUtils.getUserFavoriteListPostData(model);
                        return object.toString().getBytes();
                    }
                    return super.getPostBody();
                }
                return super.getPostBody();
            }

            @Override
            protected RequestResult<FavoriteList> parseResponse(@NonNull byte[] rawResponse) {
                // Parse exceptions give code 3102 with the exception message as extra, and a null
                // parse gives code 1002. Only a non-null list becomes data, with no code set.
                String content = StringUtils.fromBytes(rawResponse);

                FavoriteList favorites = null;
                RequestResult<FavoriteList> requestResult = new RequestResult<>();

                try {
                    favorites = FavoriteParser.parse(content, type);
                } catch (Exception e) {
                    Logger.warn("IUserFavoriteMgr", "fetchUserFavorite e: " + e.getMessage());
                    requestResult.setCode(3102);
                    requestResult.setMessage("解析异常");
                    requestResult.setExtra(e.getMessage());
                    return requestResult;
                }

                if (favorites != null) {
                    requestResult.setData(favorites);
                } else {
                    requestResult.setCode(1002);
                    requestResult.setMessage("服务器返回数据为空");
                    requestResult.setExtra("返回的数据为空");
                }

                return requestResult;
            }
        };

        // Pairs with getPostBody: a new-API song-list request is sent as a POST with a JSON
        // content type so the JSON body is used.
        if (DeviceUtils2.isNewApi() && type == FavoriteType.SongList) {
            task.addHeader("Content-Type", "application/json");
            task.setPost(true);
        }

        // Network outcomes come through the app's main handler, unlike the early failures above.
        task.setHandler(App.getMainHandler());
        task.setResultListener(result -> notifyFavorites(reporter, result));
        // Runs asynchronously on the NET pool, so createRequest returns before the result.
        KwThreadPool.submit(KwThreadPool.JobType.NET, task);

        return reporter;
    }
}
