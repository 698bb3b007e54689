/*
 * Tracks the current radio track (rid, name and artist) and the uid it was chosen for, keeping it
 * in memory and as JSON under appconfig's key_like_radio_play_info. init must run first. Depending
 * on the stored play content type and the play list state, it restores saved info or fetches a
 * track online, then attaches the user and player observers that release later detaches. Radio
 * playback is detected through list id 999999. While the radio plays, each music change is
 * recorded, and a login by a different user triggers refreshRadio. A RadioListener set through
 * setCallback is told only when an online fetch succeeds.
 */
package zalvotor;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import logging.Logger;
import account.PlayerManager;
import app.model2.RequestResult;
import app.player.KaraokePlayerListener;
import app.player.MusicListListener;
import app.player.event.EmptyPlaylistListener;
import app.player.event.EmptyPlayerListener;
import app.player.event.EmptyUserListener;
import api.MusicApi;
import callback.ResultCallback;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.MusicList;
import cn.zenrevik.base.bean.UserInfo;
import cn.zenrevik.mod.playcontrol.PlayerStateManager;
import app.activity.PlayController;
import event.EventBus;
import event.EventKeys;
import lists.MusicListStore;
import userinfo.UserInfoHelper;
import prefs.PreferenceStore;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ZalvoTorManager implements ZalvoTor {
    /**
     * Stays 0 until a track is applied, restored or read from now playing; refreshRadio treats 0
     * as unknown.
     */
    private long rid;
    /**
     * Uid the radio info belongs to; it is compared with a newly logged-in user to decide whether
     * to refresh.
     */
    private long uid;


    private String musicName;
    private String artist;

    @Nullable
    private RadioListener callback;

    @Nullable
    private MusicListListener listObserver;


    private EmptyUserListener userObserver = new EmptyUserListener() {
        @Override
        public void onLoginResult(boolean success, String message, String code) {
            Logger.info("ZalvoTorMgr", "IUserInfoMgrObserver_OnLogin " + success);
            if (!success) {
                return;
            }
            UserInfo userInfo = UserInfoHelper.getUserInfo();
            String loginType = userInfo.getLoginType();
            if (UserInfo.IGNORED_LOGIN_TYPE.equalsIgnoreCase(loginType)) {
                return;
            }
            // Example: saved uid 100 and a new login as 200 triggers refreshRadio; logging in
            // again as 100 keeps the current info.
            if (userInfo.getUid() != uid) {
                refreshRadio();
            }
        }
    };


    private final KaraokePlayerListener playObserver = new EmptyPlayerListener() {

        @Override
        public void onMusicChanged(Music music) {
            // Tracks are recorded only while the radio plays, so music from other lists does not
            // overwrite the saved radio info.
            if (isPlaying()) {
                applyMusic(music);
            }
        }
    };

    private void restoreFromCurList() {
        //获取PlayControl文件中的CurListName信息
        String curListName = PreferenceStore.getString("PlayControl", "CurListName", "");
        // Saved info is reused only when the current list is "电台", is non-empty and has id
        // 999999, the same id isPlaying checks. Every other case fetches online.
        if (TextUtils.isEmpty(curListName)) {
            loadOnlineRadio();
        } else if (!"电台".equals(curListName)) {
            loadOnlineRadio();
        } else {
            MusicList list = MusicListStore.getInstance().getList(curListName);
            if (list != null && !list.isEmpty() && list.getId() == 999999) {
                restoreSavedInfo();
            } else {
                loadOnlineRadio();
            }
        }
    }

    private void restoreSavedInfo() {
        //从appconfig中读取key_like_radio_play_info
        String saved = PreferenceStore.getString("appconfig", "key_like_radio_play_info", "");
        // With no saved info, this falls back to refreshRadio, which fetches online unless the
        // radio is already playing.
        if (TextUtils.isEmpty(saved)) {
            refreshRadio();
            return;
        }
        try {
            JSONObject json = new JSONObject(saved);
            // Missing keys give 0 for uid and rid and an empty string for the texts; the callback
            // is not notified on this path.
            uid = json.optLong("uid");
            rid = json.optLong("rid");
            musicName = json.optString("musicName");
            artist = json.optString("artist");
        } catch (JSONException e) {
            Logger.error("ZalvoTorMgr", "parseDailRecInfo-JSONException:" + e.getMessage());
            refreshRadio();
        }
    }

    //在线加载喜欢电台
    private void loadOnlineRadio() {
        //获取用户信息中的uid
        uid = UserInfoHelper.getUserInfo().getUid();
        // uid was set above before the request, so the saved track is tied to the user current at
        // request time.
        MusicApi.fetchZalvoTorMusic(0, 5, new ResultCallback<List<Music>>() {

            @Override
            public void onResult(RequestResult<List<Music>> requestResult) {
                if (requestResult.isOk()) {
                    // If the radio started playing while the request ran, the playing track wins
                    // and this result is dropped.
                    if (isPlaying()) {
                        return;
                    }
                    List<Music> data = requestResult.getData();
                    if (data != null && !data.isEmpty()) {
                        //获取电台数组中的第一个数据
                        Music music = data.get(0);
                        // Only the first entry is used, and the callback runs after that track has
                        // been saved.
                        applyMusic(music);
                        RadioListener radioListener = callback;
                        if (radioListener != null) {
                            radioListener.onRadioLoaded();
                            return;
                        }
                        return;
                    }
                    Logger.info("ZalvoTorMgr", "loadOnlineZalvoTorIfNeed: list is null or list is empty");
                    return;
                }
                // A failed request changes no state; only its code and message are logged.
                Logger.info("ZalvoTorMgr", "loadOnlineZalvoTorIfNeed: fetched failed " + requestResult.getCode() + " - " + requestResult.getMessage());
            }
        });
    }


    //从当前播放的歌曲读取rid、musicName、artist
    private void loadPlayInfoFromNowPlaying() {
        Logger.info("ZalvoTorMgr", "loadPlayInfoByNowPlaying");
        // Only the fields are filled here. Unlike applyMusic, nothing is saved or sent to the play
        // info manager, and uid is left unchanged.
        Music music = PlayerManager.getPlayControl().getNowPlayingMusic();
        if (music != null) {
            rid = music.musicRid;
            musicName = music.name;
            artist = music.artist;
        } else {
            Logger.info("ZalvoTorMgr", "loadPlayInfoByNowPlaying: nowPlayingMusic is null");
        }
    }


    //更新喜欢电台信息（主要更新到appconfig文件中）
    private void saveRadioInfo(long rid, String name, String artist, long uid) {
        try {
            // Writes the four keys restoreSavedInfo reads, for example
            // {"rid":5,"musicName":"A","artist":"B","uid":100}. A JSON error is only logged and
            // leaves the previously saved value in place.
            JSONObject json = new JSONObject();
            json.put("rid", rid);//add rid
            json.put("musicName", name);//add musicName
            json.put("artist", artist);//add artist
            json.put("uid", uid);//add uid
            //保存到appconfig的key_like_radio_play_info中
            PreferenceStore.putString("appconfig", "key_like_radio_play_info", json.toString(), true);
        } catch (JSONException e) {
            Logger.error("ZalvoTorMgr", "saveZalvoTorInfo-JSONException:" + e.getMessage());
        }
    }


    /**
     * 记录当前电台歌曲信息并保存
     *
     * @param music
     */
    private void applyMusic(Music music) {
        // A null track is ignored, leaving the previous track in place.
        if (music == null) {
            return;
        }
        rid = music.musicRid;
        musicName = music.name;
        artist = music.artist;
        // The rid is sent to the play info manager, then persisted together with the current uid.
        PlayerManager.getPlayInfoManager().updateRid(rid);
        saveRadioInfo(rid, musicName, artist, uid);
    }

    @Override
    public void setCallback(@NonNull RadioListener listener) {
        callback = listener;
    }

    @Override
    public boolean isPlaying() {
        // 999999 is the same list id that restoreFromCurList requires before it reuses saved info.
        return PlayerStateManager.getInstance().isNowPlayingRadio(999999L);
    }

    @Override
    public void sendComment(String msg) {
        // Forwards the current rid, which is 0 if nothing has been loaded, together with msg to
        // playPlaylist.
        PlayController.getInstance().playPlaylist(rid, msg);
    }


    /**
     * 初始化电台信息并注册监听
     */
    @Override
    public void init() {
        //读取playmgr中的key_play_content_type
        int content = PreferenceStore.getInt("playmgr", "key_play_content_type", 1);
        // Content type 1, also the default, restores from the current list; any other value
        // fetches online at once.
        if (1 == content) {
            if (PlayerManager.getListManager().isReady()) {
                Logger.info("ZalvoTorMgr", "init, list is ready.");
                //PlayControl文件中获取CurListName信息来恢复，喜欢电台信息
                restoreFromCurList();
            } else {
                //等待列表加载完成
                listObserver = new EmptyPlaylistListener() {

                    @Override
                    public void onListLoaded() {
                        Logger.info("ZalvoTorMgr", "init, IListObserver_loadComplete is ready.");
                        restoreFromCurList();
                        // Detaching inside the callback makes the restore run only once, and
                        // clearing the field keeps release from detaching it again.
                        EventBus.getInstance().detach(EventKeys.LIST, listObserver);
                        listObserver = null;
                    }
                };
                EventBus.getInstance().attach(EventKeys.LIST, listObserver);
            }
        } else {
            loadOnlineRadio();
        }
        //观察者模式-- 添加UserListener
        EventBus.getInstance().attach(EventKeys.USER_INFO, userObserver);
        //观察者模式-- 添加Player
        EventBus.getInstance().attach(EventKeys.PLAYER, playObserver);
    }

    @Override
    public long getRid() {
        return rid;
    }

    public void refreshRadio() {
        // When the radio plays with a known rid, nothing changes; with rid 0, the rid is read from
        // the now-playing track. When the radio is not playing, a track is fetched online.
        if (isPlaying()) {
            if (rid == 0L) {
                loadPlayInfoFromNowPlaying();
            }
        } else {
            loadOnlineRadio();
        }
    }

    @Override
    public void release() {
        // Detaches the observers that init attached; the list observer is detached only if init is
        // still waiting for the list.
        EventBus.getInstance().detach(EventKeys.USER_INFO, userObserver);
        EventBus.getInstance().detach(EventKeys.PLAYER, playObserver);
        if (listObserver != null) {
            EventBus.getInstance().detach(EventKeys.LIST, listObserver);
        }
    }

    @Override
    public String getDisplayName() {
        // Example: "A" and "B" give "A-B", "A" with an empty artist gives "A", and an empty name
        // gives "" even when an artist is set.
        if (!TextUtils.isEmpty(musicName)) {
            if (TextUtils.isEmpty(artist)) {
                return musicName;
            }
            return musicName + "-" + artist;
        }
        return "";
    }
}
