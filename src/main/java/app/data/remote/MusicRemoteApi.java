/*
 * Declares music requests (search, catalogue paging, loading by ids, song fetches), each returning
 * a RequestHandle, with results delivered through a request-specific callback. logEvent alone
 * returns nothing.
 */
package app.data.remote;

import app.data.request.MusicListCallback;
import app.data.request.RequestCallbacks;
import app.data.request.RequestHandle;
import app.data.request.SongsCallback;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.quku.BaseQukuItemList;

import java.util.List;

public interface MusicRemoteApi {

    RequestHandle search(String keyword, RequestCallbacks.SearchCallback searchCallback);

    RequestHandle loadQukuItems(BaseQukuItemList quku, int offset, int limit, RequestCallbacks.ListCallback callback);

    RequestHandle loadMusicByIds(List<Long> rids, MusicListCallback callback);

    void logEvent(String domain, String event, String extra);

    RequestHandle loadList(int type, int blockid, RequestCallbacks.ListCallback callback);

    /**
     * Unlike loadList, also receives the caller's current music list and a visibility flag.
     */
    RequestHandle fetchSongs(int type, int blockid, List<Music> musicList, boolean userVisible, SongsCallback callback);
}
