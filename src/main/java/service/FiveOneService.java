package service;

import org.json.JSONObject;

import api.FiveOneAlbumApi;
import api.FiveOneResultCallback;
import api.FmApi;
import callback.ResultCallback;
import cn.zenrevik.base.bean.KwList;
import cn.zenrevik.base.bean.quku.AlbumInfo;
import cn.zenrevik.base.bean.quku.FiveOneAlbumInfo;
import cn.zenrevik.base.http.ServerCall;
import parser.JsonBeans;
import parser.ParserFactory;
import task.Cancelable;

/**
 * The 5.1 surround zone's calls: a page of its albums (pn from 0, rn a page), each with its
 * category, and the songs of one album.
 * Answers come back on the main thread.
 */
public final class FiveOneService {

    private FiveOneService() {
    }

    @SuppressWarnings("unchecked")
    public static Cancelable requestAlbums(int page, int pageSize, ResultCallback<KwList<AlbumInfo>> callback) {
        return ServerCall.get("/api/music/fiveOneAlbums", FmApi.query("pn", page, "rn", pageSize),
                ParserFactory.forData(data -> (KwList<AlbumInfo>) JsonBeans.fill(KwList.class, (JSONObject) data, FiveOneAlbumInfo.class)),
                callback);
    }

    public static Cancelable requestAlbumMusics(AlbumInfo album, FiveOneResultCallback callback) {
        return FiveOneAlbumApi.fetchAlbumMusics(album, callback);
    }
}
