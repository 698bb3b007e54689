/*
 * Gathers the app's player modules behind static getters and answers common player, list,
 * download, settings and search-history questions through one shared instance. Many getters are
 * aliases for one object: every song-player getter returns PlayControlImpl's instance, every FM
 * getter returns PlayControlProvider's, and the list, local, quality, effect, download and account
 * getters each return their module's singleton. The config manager, the scanner and the radio
 * player are made lazily under the class lock and kept in static fields. Karaoke settings and the
 * search history live in PreferenceStore, and each karaoke setter also pushes its value to the
 * play proxy when there is one.
 */
package account;

import android.text.TextUtils;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import app.core.PlaylistRouter;
import app.fm.FmProgramManager;
import app.fm.PlayControl;
import app.fm.PlayControlProvider;
import app.playcontrol.PlayControlImpl;
import app.radio.RadioPlayback;
import app.radio.RadioPlayer;
import careffect.CarEffectService;
import cn.zenrevik.base.bean.ListType;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.MusicList;
import cn.zenrevik.base.bean.quku.StartUpConfig;
import cn.zenrevik.base.util.PathUtil;
import cn.zenrevik.base.util.SearchCacheUtils;
import cn.zenrevik.base.util.TrialModeHelper;
import cn.zenrevik.mod.startup.StartUpConfigMgrImpl;
import cn.zenrevik.service.MainService;
import cn.zenrevik.service.PlayProxy;
import cn.zenrevik.service.effect.IEffectBean;
import cn.zenrevik.unkeep.base.bean.PlayCacheType;
import cn.zenrevik.unkeep.mod.playcontrol.karaoke.KaraokeSettingSrc;
import download.DownloadStateInfo;
import lists.MusicListStore;
import prefs.PreferenceStore;
import scan.MusicScanner;
import startupconfig.StartUpConfigMgr;
import userinfo.UserInfoHelper;

/**
 * The app's access point to its player modules: the song player, the lists, the FM and radio
 * players, and the settings and managers around them. Static getters hand out the modules; the
 * instance (getInstance) answers the common questions directly.
 */
public final class PlayerManager {
    /**
     * The preference section for this class's own keys: karaoke, path, download limit, timeout and
     * logout reason. The search history uses SearchCacheUtils's section instead.
     */
    private static final String SECTION = "PlayerManager";
    /**
     * The cap on stored search words. addSearchHistory moves the new word to the front and then
     * writes only the first 20.
     */
    private static final int MAX_SEARCH_HISTORY = 20;
    private static final PlayerManager INSTANCE = new PlayerManager();

    /**
     * These are null until their synchronized getters first run, which create them once and keep
     * them for later calls.
     */
    private static StartUpConfigMgr configMgr;
    private static MusicScanner scanner;
    private static RadioPlayer radioPlayer;

    private PlayerManager() {
    }

    public static PlayerManager getInstance() {
        return INSTANCE;
    }

    /** Makes the modules that the app runs on: the lists, the start-up settings and the FM player. */
    public static void initModules() {
        // Each call matters only for its side effect of creating or fetching the module, so the
        // returned values are dropped; getConfigMgr builds its manager only on the first call.
        getListManager();
        getConfigMgr();
        getFmPlayControl();
    }

    /** Called on each notification action, so the modules exist when a notification wakes the app. */
    public static void initForNotification() {
        // Repeated calls are cheap, because the config manager is made only while its field is
        // null and the other getters just fetch existing singletons.
        initModules();
    }

    // ---------------------------------------------------------------- the song player

    public static PlayControlImpl getPlayControl() {
        // This getter and every song-player alias below return the same PlayControlImpl singleton,
        // so they can be used interchangeably.
        return PlayControlImpl.getInstance();
    }

    public static PlayControlImpl getPlayController() {
        return PlayControlImpl.getInstance();
    }

    public static PlayControlImpl getPlayerInfo() {
        return PlayControlImpl.getInstance();
    }

    public static PlayControlImpl getPlayer() {
        return PlayControlImpl.getInstance();
    }

    public static PlayControlImpl playControl() {
        return PlayControlImpl.getInstance();
    }

    public static PlayControlImpl playerInfo() {
        return PlayControlImpl.getInstance();
    }

    public static PlayControlImpl getMusicPlayer() {
        return PlayControlImpl.getInstance();
    }

    public static PlayControlImpl getAudioPlayer() {
        return PlayControlImpl.getInstance();
    }

    public static PlayControlImpl getPlayerState() {
        return PlayControlImpl.getInstance();
    }

    public static PlayControlImpl getPlayState() {
        return PlayControlImpl.getInstance();
    }

    public static PlayControlImpl getPlayManager() {
        return PlayControlImpl.getInstance();
    }

    /** The main player: the song player, whose prepare starts the play service. */
    public static PlayControlImpl getMain() {
        return PlayControlImpl.getInstance();
    }

    public static PlayProxy getPlayProxy() {
        // Comes from MainService. The karaoke setters check it for null before use, so callers
        // should be ready for no proxy.
        return MainService.getPlayProxy();
    }

    /** Plays songs handed over one at a time (addAndPlay). */
    public static PlayerManager getSongPlayer() {
        // Returns this class's own shared instance, whose addAndPlay passes the song to
        // PlaylistRouter.
        return INSTANCE;
    }

    /** Puts the song at the top of the temporary list and plays it. */
    public boolean addAndPlay(Music music) {
        // The result is whatever PlaylistRouter reports for the add and play.
        return PlaylistRouter.addAndPlay(music);
    }

    // ---------------------------------------------------------------- FM and radio

    public static PlayControl getFmPlayControl() {
        // This getter and every FM alias below return the same PlayControlProvider instance.
        return PlayControlProvider.getInstance();
    }

    public static PlayControl getFmControl() {
        return PlayControlProvider.getInstance();
    }

    public static PlayControl getFmPlayer() {
        return PlayControlProvider.getInstance();
    }

    public static PlayControl getPlayDelegate() {
        return PlayControlProvider.getInstance();
    }

    /** The aux player: the FM player, made ready when it is first asked for. */
    public static PlayControl getAux() {
        return PlayControlProvider.getInstance();
    }

    public static PlayControl getAuxPlayControl() {
        return PlayControlProvider.getInstance();
    }

    public static FmProgramManager getFmProgramManager() {
        return FmProgramManager.getInstance();
    }

    /**
     * Synchronized so that two threads asking at once cannot each make a RadioPlayer. The first
     * call creates it and later calls return that same object.
     */
    public static synchronized RadioPlayback getRadioManager() {
        if (radioPlayer == null) {
            radioPlayer = new RadioPlayer();
        }
        return radioPlayer;
    }

    // ---------------------------------------------------------------- lists

    public static MusicListStore getListManager() {
        // Every list alias below returns the same MusicListStore singleton.
        return MusicListStore.getInstance();
    }

    public static MusicListStore getListMgr() {
        return MusicListStore.getInstance();
    }

    public static MusicListStore listManager() {
        return MusicListStore.getInstance();
    }

    public static MusicListStore getMusicListManager() {
        return MusicListStore.getInstance();
    }

    public static MusicListStore getPlaylistManager() {
        return MusicListStore.getInstance();
    }

    /**
     * The three local-music getters return the same LocalMusicManager singleton.
     */
    public static LocalMusicManager getLocalMusicManager() {
        return LocalMusicManager.getInstance();
    }

    public static LocalMusicManager getLocalManager() {
        return LocalMusicManager.getInstance();
    }

    public static LocalMusicManager getLocalStore() {
        return LocalMusicManager.getInstance();
    }

    /**
     * Follows the same lazy, locked pattern as getRadioManager, so only one MusicScanner is ever
     * kept.
     */
    public static synchronized MusicScanner getScanManager() {
        if (scanner == null) {
            scanner = new MusicScanner();
        }
        return scanner;
    }

    public static PlayCache getPlayCache() {
        return PlayCache.getInstance();
    }

    public static DownloadManager getDownloadMgr() {
        return DownloadManager.getInstance();
    }

    public static DownloadManager getDownloader() {
        return DownloadManager.getInstance();
    }

    // ---------------------------------------------------------------- settings, quality, effects

    public static synchronized StartUpConfigMgr getConfigMgr() {
        // The first call of getConfig, getStartUpConfig or initModules creates the
        // StartUpConfigMgrImpl here, and later calls reuse it.
        if (configMgr == null) {
            configMgr = new StartUpConfigMgrImpl();
        }
        return configMgr;
    }

    public static StartUpConfig getConfig() {
        return getConfigMgr().getStartUpConfig();
    }

    /**
     * The quality, try-listen and settings getters all return this one QualityManager singleton.
     */
    public static QualityManager getQualityManager() {
        return QualityManager.getInstance();
    }

    public static QualityManager getQualityMgr() {
        return QualityManager.getInstance();
    }

    public static QualityManager getQualitySettings() {
        return QualityManager.getInstance();
    }

    public static QualityManager getTryListenMgr() {
        return QualityManager.getInstance();
    }

    public static QualityManager getSettings() {
        return QualityManager.getInstance();
    }

    public static QualityManager getSettingsHelper() {
        return QualityManager.getInstance();
    }

    public static SqEffectManager getSqEffectManager() {
        return SqEffectManager.getInstance();
    }

    public static SoundEffectManager getSoundEffectManager() {
        return SoundEffectManager.getInstance();
    }

    public static SoundEffectManager getEffectManager() {
        return SoundEffectManager.getInstance();
    }

    /**
     * Returned as Object, so callers must cast it to reach CarEffectService's methods.
     */
    public static Object getCarEffect() {
        return CarEffectService.getInstance();
    }

    public static TrialModeHelper getTrialControl() {
        return TrialModeHelper.getInstance();
    }

    public static PlayInfoManager getPlayInfoManager() {
        return PlayInfoManager.getInstance();
    }

    public static PlayInfoManager getPlayHelper() {
        return PlayInfoManager.getInstance();
    }

    public static AccountManager accountManager() {
        return AccountManager.getInstance();
    }

    public static AccountManager getSession() {
        return AccountManager.getInstance();
    }

    // ---------------------------------------------------------------- the song player, directly

    public PlayProxy.Status getStatus() {
        // The instance methods from here on hold no state of their own; each one delegates to the
        // PlayControlImpl singleton.
        return getPlayControl().getStatus();
    }

    public boolean pause() {
        return getPlayControl().pause();
    }

    public boolean seek(int position) {
        return getPlayControl().seek(position);
    }

    public boolean continuePlay() {
        return getPlayControl().continuePlay();
    }

    public Music getCurrentMusic() {
        return getPlayControl().getCurrentMusic();
    }

    public Music getNowPlayingMusic() {
        return getPlayControl().getNowPlayingMusic();
    }

    public MusicList getNowPlayingList() {
        return getPlayControl().getNowPlayingList();
    }

    public MusicList getNowPlayingMusicList() {
        return getPlayControl().getNowPlayingMusicList();
    }

    public int getNowPlayingIndex() {
        return getPlayControl().getNowPlayingIndex();
    }

    /** No ad service runs here, so no ad is ever playing. */
    public boolean isAdPlaying() {
        return false;
    }

    /** The free mode (listening with ads) needs the ad service, which does not run here. */
    public boolean isFreeMode() {
        return false;
    }

    /**
     * Goes through getRadioManager, so the first track played also creates the radio player.
     */
    public boolean playTrack(int radioId, String radioName, long timeDiv, String source) {
        return getRadioManager().playTrack(radioId, radioName, timeDiv, source);
    }

    // ---------------------------------------------------------------- karaoke

    public float getSpeed() {
        // Returns 1.0 when no speed has been stored.
        return PreferenceStore.getFloat(SECTION, "karaoke_speed", 1.0f);
    }

    public void setSpeed(float speed, KaraokeSettingSrc src) {
        // The speed is saved before the proxy is touched, so it persists and getSpeed returns it
        // even when no play proxy exists.
        PreferenceStore.setFloat(SECTION, "karaoke_speed", speed, false);
        PlayProxy proxy = getPlayProxy();
        if (proxy != null) {
            proxy.setSpeed(speed);
        }
    }

    /** The pitch shift, in semitones (-12 to 12). */
    public float getPitch() {
        // Stored as an int and widened to float on return; with nothing stored the result is 0.
        return PreferenceStore.getInt(SECTION, "karaoke_pitch", 0);
    }

    public void setPitch(int pitch, KaraokeSettingSrc src) {
        // Not clamped here: the value goes to the store and to the proxy's rubber-band pitch
        // exactly as given.
        PreferenceStore.putInt(SECTION, "karaoke_pitch", pitch, false);
        PlayProxy proxy = getPlayProxy();
        if (proxy != null) {
            proxy.setRubberBandPitch(pitch);
        }
    }

    /** The vocal and accompaniment volumes, each 0 to 1. */
    public float[] getKaraokeVolume() {
        // The array holds the vocal volume first and the accompaniment second; each defaults to
        // 1.0, so with nothing stored the result is {1.0, 1.0}.
        return new float[]{PreferenceStore.getFloat(SECTION, "karaoke_vocal", 1.0f),
                PreferenceStore.getFloat(SECTION, "karaoke_accompany", 1.0f)};
    }

    public void setKaraokeVolume(float vocal, float accompany, KaraokeSettingSrc src) {
        // Both volumes are stored first, then handed to the proxy together as one mix weight.
        PreferenceStore.setFloat(SECTION, "karaoke_vocal", vocal, false);
        PreferenceStore.setFloat(SECTION, "karaoke_accompany", accompany, false);
        PlayProxy proxy = getPlayProxy();
        if (proxy != null) {
            proxy.setVocalAccompMixWeight(vocal, accompany);
        }
    }

    // ---------------------------------------------------------------- lists, directly

    public MusicList getList(String name) {
        return getListManager().getList(name);
    }

    /**
     * Takes a list name like getList and does the same lookup, while getMusicList calls a
     * different store method.
     */
    public MusicList getListById(String name) {
        return getListManager().getList(name);
    }

    public MusicList getMusicList(String name) {
        return getListManager().getMusicList(name);
    }

    public Collection<MusicList> getLists(ListType type) {
        return getListManager().getListsByType(type);
    }

    public Collection<MusicList> getListsByType(ListType type) {
        return getListManager().getListsByType(type);
    }

    public Collection<MusicList> getAllLists() {
        return getListManager().getAllLists();
    }

    /**
     * Passes on the store's int result unchanged, as deleteMusic does.
     */
    public int removeMusic(String name, Music music) {
        return getListManager().removeMusic(name, music);
    }

    public int deleteMusic(String name, Music music) {
        return getListManager().deleteMusic(name, music);
    }

    /**
     * The download methods delegate to the DownloadManager singleton without checks of their own.
     */
    public List<DownloadStateInfo> getDownloadingTasks() {
        return getDownloadMgr().getDownloadingTasks();
    }

    public void startTask(DownloadStateInfo task, boolean byUser) {
        getDownloadMgr().startTask(task, byUser);
    }

    public void pauseTask(DownloadStateInfo task) {
        getDownloadMgr().pauseTask(task);
    }

    public boolean deleteTask(DownloadStateInfo task) {
        return getDownloadMgr().deleteTask(task);
    }

    /**
     * Goes through getScanManager, so asking whether a scan runs creates the scanner if none
     * exists yet.
     */
    public boolean isScanning() {
        return getScanManager().isScanning();
    }

    /**
     * Gives the same list as PlayCache.getMusics for the type.
     */
    public List<Music> getCachedMusicList(PlayCacheType type) {
        return getPlayCache().getMusicList(type);
    }

    // ---------------------------------------------------------------- settings, directly

    public StartUpConfig getStartUpConfig() {
        return getConfigMgr().getStartUpConfig();
    }

    public int getPlayQuality() {
        return getQualityManager().getCurrentQuality();
    }

    public int getCacheStrategy() {
        return getQualityManager().getCacheStrategy();
    }

    public boolean isSqModeOn() {
        return getSqEffectManager().isOpen();
    }

    public boolean isOpenSqEffect() {
        return getSqEffectManager().isOpen();
    }

    public IEffectBean getCurrentEffect() {
        return getSoundEffectManager().getCurrentEffect();
    }

    /** The folder that the app keeps its files under (set at start-up). */
    public String getPath() {
        // Returns an empty string when no path has been saved.
        return PreferenceStore.getString(SECTION, "path", "");
    }

    public void setPath(String path) {
        PreferenceStore.putString(SECTION, "path", path, true);
    }

    /** Loads the modules once the path is set. */
    public void load() {
        // Only builds the modules and never reads the path, so nothing here enforces that setPath
        // runs first.
        initModules();
    }

    /** The folder that downloaded songs are kept in, ending with '/'. */
    public String getDownloadDir() {
        return PathUtil.getDir(2);
    }

    /** Bytes that the download folder may hold; 0 for no limit. */
    public long getDownloadLimit() {
        return PreferenceStore.getLong(SECTION, "download_limit", 0L);
    }

    public int getTimeoutMs() {
        // Defaults to 15000 ms (15 seconds) when unset.
        return PreferenceStore.getInt(SECTION, "timeout_ms", 15000);
    }

    public cn.zenrevik.base.bean.UserInfo getUserInfo() {
        return UserInfoHelper.getUserInfo();
    }

    public void recordLogoutReason(String reason) {
        // Overwrites any earlier value, so only the latest reason is kept.
        PreferenceStore.putString(SECTION, "logout_reason", reason, false);
    }

    // ---------------------------------------------------------------- search history

    /** The words searched, latest first. */
    public List<String> getSearchHistory() {
        List<String> words = new ArrayList<>();
        // The history is stored as one JSON array string; a missing or empty value means no
        // history.
        String stored = PreferenceStore.getString(SearchCacheUtils.SECTION, SearchCacheUtils.KEY_HISTORY, "");
        if (TextUtils.isEmpty(stored)) {
            return words;
        }
        try {
            // A parse failure is caught below, and any words read before the failure stay in the
            // returned list.
            JSONArray array = new JSONArray(stored);
            for (int i = 0; i < array.length(); i++) {
                words.add(array.getString(i));
            }
        } catch (Exception e) {
            // an unreadable history counts as empty
        }
        return words;
    }

    /** Puts the word first in the history (once), keeping the latest 20. */
    public void addSearchHistory(String word) {
        // Words made only of spaces are ignored as well as empty ones; a kept word is stored as
        // given, untrimmed.
        if (TextUtils.isEmpty(word) || TextUtils.isEmpty(word.trim())) {
            return;
        }
        List<String> words = getSearchHistory();
        // Removing an equal earlier entry first keeps each word only once; for example, history
        // [b, a] plus a becomes [a, b].
        words.remove(word);
        words.add(0, word);
        JSONArray array = new JSONArray();
        // Writes at most 20 words: with 20 already stored, adding a new one leaves 21 in the list
        // and drops the oldest, at index 20.
        for (int i = 0; i < words.size() && i < MAX_SEARCH_HISTORY; i++) {
            array.put(words.get(i));
        }
        // The new array replaces the whole stored value.
        PreferenceStore.putString(SearchCacheUtils.SECTION, SearchCacheUtils.KEY_HISTORY, array.toString(), true);
    }

    /** The search screen opens with no request of this manager pending, so there is nothing to stop. */
    public void cancelRequest() {
    }
}
