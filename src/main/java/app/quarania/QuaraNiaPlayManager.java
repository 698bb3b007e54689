/*
 * Fetches three types of recommendation lists, wraps each in a QuaraNiaInfo and hands it with its
 * songs to the caller's callback. Playing one replaces the playlist, records a source string with
 * type and signature in preferences and keeps the info in memory. When the signature changed, it
 * also writes the info as JSON on the thread pool, then signals the listener through the event
 * bus. Whether such a list is playing is read back from that preference, and init restores the
 * cached info only when it is. A fetched list whose signature differs from the playing one of the
 * same type clears the record, the memory and the cache.
 */
package app.quarania;

import presenter.BasePresenter;

import logging.Logger;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import api.MusicApi;

import cn.zenrevik.base.bean.KwList;
import cn.zenrevik.base.bean.ListType;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.MusicList;
import cn.zenrevik.base.thread.KwThreadPool;
import cn.zenrevik.base.util.StringUtils;

import account.PlayerManager;
import app.activity.ToastUtil;

import app.ad.AdStatus;

import java.util.ArrayList;
import java.util.List;

import event.EventBus;

import app.model2.RequestResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.activity.PlayController;

import prefs.PreferenceStore;

/**
 * 每日推荐播放管理类
 */
public class QuaraNiaPlayManager implements QuaraNiaPlayer {
    /**
     * Read when the posted event-bus task runs, not when the change happens.
     */
    private QuaraNiaListener listener;
    /**
     * 当前播放的每日推荐信息
     */
    @Nullable
    private QuaraNiaInfo quaraNiaInfo;

    /**
     * 保存的最近一次默认的信息
     */
    @Nullable
    private QuaraNiaInfo lastDefaultInfo;
    private static final String TAG = "QuaraNiaPlayMgr";

    @Override
    public void requestType0(QuaraNiaCallback callback) {
        MusicApi.requestQuaraNiaList0(0, ( dataResult) -> fetchType0(callback, dataResult));
    }

    @Override
    public void requestType1(QuaraNiaCallback callback) {
        MusicApi.requestQuaraNiaList1(0, ( dataResult) -> fetchType1(callback, dataResult));
    }

    @Override
    public void requestType2(QuaraNiaCallback callback) {
        MusicApi.requestQuaraNiaList2(0, ( dataResult) -> fetchType2(callback, dataResult));
    }

    @Override
    public void setListener(QuaraNiaListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isQuaraNiaPlaying() {
        // An active ad overrides the stored source and reports no such playback.
        if (AdStatus.INSTANCE.isActive()) {
            return false;
        }
        String playFrom = PreferenceStore.getString(
                "appconfig",
                "key_pre_play_list_from",
                "");
        if (TextUtils.isEmpty(playFrom)) {
            return false;
        }

        // The stored source has the form "quarania_<type>_<sig>", and only the prefix is checked.
        return playFrom.startsWith("quarania_");
    }

    @Override
    public void playQuaraNia(@NonNull QuaraNiaInfo quaraNiaInfo, List<Music> musicList, int pos) {
        // An empty list only shows a toast and returns, leaving the stored source and current info
        // as they were.
        if (musicList == null || musicList.isEmpty()) {
            ToastUtil.show("获取数据失败");
            Logger.d(TAG, "playQuaraNia-data empty");
            return;
        }
        // An out-of-range position falls back to the first song: pos 5 with three songs plays
        // index 0.
        if (pos < 0 || pos >= musicList.size()) {
            Logger.d(TAG, "playQuaraNia-pos invalid, pos:" + pos + ", size:" + musicList.size());
            pos = 0;
        }

        PlayController.getInstance().replacePlaylistAndPlay(musicList, pos);
        // Recorded after the playlist is replaced, so isQuaraNiaPlaying is true from here on
        // unless an ad is active.
        updateQuaraNia(quaraNiaInfo);
    }

    @Override
    @Nullable
    public QuaraNiaInfo getLastDefaultInfo() {
        return lastDefaultInfo;
    }


    @Override
    public void init() {
        restoreLocalCache();
    }

    @Override
    public boolean isQuaraNiaMusic(Music music) {
        return checkMusicInRecList(quaraNiaInfo, music);
    }

    @Override
    public void release() {

    }

    /**
     * 判断当前播放列表的歌曲是否为每日推荐歌曲
     */
    public boolean checkMusicInRecList(@Nullable QuaraNiaInfo dailRecMusicsInfo, Music music) {
        if (music == null) {
            return false;
        }
        long musicRid = music.musicRid;
        // A zero id is treated as no id and never matches.
        if (musicRid == 0) {
            return false;
        }
        MusicList playlist = PlayerManager.getInstance().getNowPlayingList();
        // Only a non-empty temporary now-playing list passes this check; any other list returns
        // false before the id scan.
        if (playlist == null
                || playlist.isEmpty()
                || playlist.getType() != ListType.LIST_TEMPORARY) {
            return false;
        }

        if (!isQuaraNiaPlaying()) {
            return false;
        }

        if (dailRecMusicsInfo == null) {
            Logger.d(TAG, "dailRecMusicsInfo is null");
            return false;
        }

        List<Long> rids = dailRecMusicsInfo.getRids();
        if (rids == null || rids.isEmpty()) {
            Logger.log(TAG, "isMusicFromQuaraNia-quaraNiaMusicsInfo rids is null or empty");
            return false;
        }
        for (long rid : rids) {
            if (musicRid == rid) {
                return true;
            }
        }

        return false;
    }

    /**
     * 更新每日推荐
     */
    private synchronized void updateQuaraNia(@NonNull QuaraNiaInfo quaraNiaInfo) {
        QuaraNiaInfo oldInfo = this.quaraNiaInfo;
        // Example record: type 0 with signature 1073741825 is stored as quarania_0_1073741825.
        savePrePlayFrom("quarania_" + quaraNiaInfo.getType() + "_" + quaraNiaInfo.getSig());
        this.quaraNiaInfo = quaraNiaInfo;
        // The JSON cache is rewritten only when the signature changes; replaying the same list
        // still updates the record and notifies.
        if (oldInfo == null || oldInfo.getSig() != quaraNiaInfo.getSig()) {
            saveQuaraNiaInfo(quaraNiaInfo);
        }
        notifyListener();
    }


    /**
     * 处理每日推荐列表的请求结果
     */
    private void fetchDiscoverList(QuaraNiaCallback callback, RequestResult<KwList<Music>> dataResult, int type) {
        // Server error codes are mapped before reaching the callback, and empty data is reported
        // as code 3.
        if (dataResult.getCode() != 0) {
            callback.onError(BasePresenter.mapErrorCode(dataResult.getCode()));
            Logger.d(TAG, StringUtils.format(" fetchDailyDiscoverList dataResult:%s error:%s message:%s", dataResult, dataResult.getCode(), dataResult.getMessage()));
            return;
        }

        KwList<Music> data = dataResult.getData();
        if (data == null || data.size() == 0) {
            callback.onError(3);
            Logger.d(TAG, StringUtils.format(" fetchDailyDiscoverList error:%s message:%s", dataResult.getCode(), dataResult.getMessage()));
            return;
        }

        List<Music> musics = data.getList();
        QuaraNiaInfo quaraNiaInfo = new QuaraNiaInfo(musics, type);
        // If a list of the same type is playing but the server now returns different ids, the
        // playing record is dropped: memory, stored source and cache are cleared, so
        // isQuaraNiaMusic and isQuaraNiaPlaying then return false.
        if (isQuaraNiaPlaying()) {
            QuaraNiaInfo oldInfo = this.quaraNiaInfo;
            if (oldInfo != null && oldInfo.getType() == type && oldInfo.getSig() != quaraNiaInfo.getSig()) {
                this.quaraNiaInfo = null;
                clearPrePlayFrom();
                clearQuaraNiaCache();
            }
        }

        // Only type 0 results are kept as the last default info, while the caller still receives
        // every successful result.
        if (type == 0) {
            lastDefaultInfo = quaraNiaInfo;
        }

        // The callback gets the info, but nothing is recorded until playQuaraNia is called with
        // it.
        callback.onSuccess(quaraNiaInfo, musics);
    }

    private void fetchType0(QuaraNiaCallback callback, RequestResult dataResult) {
        fetchDiscoverList(callback, dataResult, 0);
    }

    private void fetchType1(QuaraNiaCallback callback, RequestResult dataResult) {
        fetchDiscoverList(callback, dataResult, 1);
    }

    private void fetchType2(QuaraNiaCallback callback, RequestResult dataResult) {
        fetchDiscoverList(callback, dataResult, 2);
    }

    private void notifyListener() {
        // The listener call is deferred to an event-bus task, both when updateQuaraNia notifies
        // and when the restore worker thread does.
        EventBus.getInstance().post(new EventBus.Task() {
            @Override
            public void call() {
                if (listener != null) {
                    listener.onChanged();
                }
            }
        });
    }

    private void savePrePlayFrom(String from) {
        PreferenceStore.putString(
                "appconfig",
                "key_pre_play_list_from",
                from,
                true
        );
    }

    private void saveQuaraNiaInfo(@NonNull QuaraNiaInfo quaraNiaInfo) {
        // Serialization and the preference write run on the thread pool, so the caller returns
        // before the cache is written.
        KwThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("type", quaraNiaInfo.getType());
                    jsonObject.put("sig", quaraNiaInfo.getSig());
                    jsonObject.put("placeHolderName", quaraNiaInfo.getPlaceHolderName());
                    jsonObject.put("placeHolderPic", quaraNiaInfo.getPlaceHolderPic());

                    List<Long> rids = quaraNiaInfo.getRids();
                    // The rids key is omitted for an empty id list, and restore then skips such an
                    // entry.
                    if (rids != null && rids.size() > 0) {
                        JSONArray rIdsJson = new JSONArray();
                        for (Long longId : rids) {
                            rIdsJson.put(longId);
                        }
                        jsonObject.put("rids", rIdsJson);
                    }

                    PreferenceStore.putString(
                            "appconfig",
                            "kay_day_recommend_music_info",
                            jsonObject.toString(),
                            true
                    );
                } catch (Exception e) {
                    Logger.d(TAG, "saveQuaraNiaInfo2Local-exception:" + e.getMessage());
                }
            }
        });
    }

    private void restoreLocalCache() {
        // Without a recorded source the cache is ignored, even if it holds data.
        if (!isQuaraNiaPlaying()) {
            return;
        }

        // Read on the calling thread; only parsing runs on the pool.
        String json = PreferenceStore.getString("appconfig", "kay_day_recommend_music_info", "");
        if (TextUtils.isEmpty(json)) {
            return;
        }

        KwThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // 解析JSON
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // Missing keys fall back to the opt defaults: 0 for numbers and an empty
                    // string for text.
                    int type = jsonObject.optInt("type");
                    long sig = jsonObject.optLong("sig");
                    String placeHolderName = jsonObject.optString("placeHolderName");
                    String placeHolderPic = jsonObject.optString("placeHolderPic");

                    JSONArray rIdsJson = jsonObject.optJSONArray("rids");
                    if (rIdsJson == null || rIdsJson.length() <= 0) {
                        return;
                    }
                    List<Long> rids = new ArrayList<>();
                    for (int i = 0; i < rIdsJson.length(); i++) {
                        rids.add(rIdsJson.optLong(i));
                    }

                    // An info set by playQuaraNia while parsing is kept, not overwritten by the
                    // cached one.
                    synchronized (QuaraNiaPlayManager.this) {
                        if (quaraNiaInfo == null) {
                            quaraNiaInfo = new QuaraNiaInfo(rids, type, sig, placeHolderName, placeHolderPic);
                        }
                    }

                    // Listeners are notified even when an info set in the meantime was kept.
                    notifyListener();
                } catch (JSONException e) {
                    Logger.d(TAG, "parseDailRecInfo-JSONException:" + e.getMessage());
                }
            }
        });
    }


    private void clearPrePlayFrom() {
        // An empty source makes isQuaraNiaPlaying return false.
        PreferenceStore.putString(
                "appconfig",
                "key_pre_play_list_from",
                "",
                true
        );
    }

    private void clearQuaraNiaCache() {
        try {
            // Writes an empty string rather than removing the key, and restore treats an empty
            // string as no cache.
            PreferenceStore.putString("appconfig", "kay_day_recommend_music_info", "", true);
        } catch (Exception e) {
            Logger.d(TAG, "resetQuaraNiaLocalCache-exception:" + e.getMessage());
        }
    }
}
