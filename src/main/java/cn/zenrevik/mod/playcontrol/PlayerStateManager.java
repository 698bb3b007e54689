package cn.zenrevik.mod.playcontrol;

import android.app.Activity;
import android.content.DialogInterface;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import ad.AdPresenter;

import app.player.event.EmptyLyricsListener;
import app.player.event.EmptyPlayerListener;
import app.player.event.EmptyPlaylistListener;
import app.player.event.EmptyUserListener;
import app.player.event.EmptyVipListener;

import app.delegate.AppDelegate;
import app.delegate.ModuleFacade;

import chapter.ChapterListManager;

import cn.zenrevik.application.App;
import cn.zenrevik.base.bean.ListType;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.MusicList;
import cn.zenrevik.base.bean.MusicQuality;
import cn.zenrevik.base.bean.UserInfo;
import cn.zenrevik.base.bean.VipUserInfo;
import cn.zenrevik.base.bean.fm.FMContent;
import cn.zenrevik.base.config.ContinuePlayFrom;
import cn.zenrevik.base.util.ContentConverter;
import cn.zenrevik.base.util.MathUtils;
import cn.zenrevik.base.util.MusicStateUtils;
import cn.zenrevik.base.util.StringUtils;
import cn.zenrevik.base.util.ThreadUtils;
import cn.zenrevik.base.util.ViewScroller;
import cn.zenrevik.bean.BookBean;
import cn.zenrevik.bean.ChapterBean;
import cn.zenrevik.bean.PlayContent;
import cn.zenrevik.commercialization.FreeModeType;
import cn.zenrevik.kwmusiccar.KwApp;
import cn.zenrevik.kwmusiccar.KwCarPlay.KwCarPlay;
import cn.zenrevik.kwmusiccar.ui.MainActivity;
import cn.zenrevik.kwmusiccar.ui.PrivacyPolicy;
import cn.zenrevik.kwmusiccar.ui.dialog.DialogUtils;
import cn.zenrevik.kwmusiccar.util.PreferenceUtil;
import cn.zenrevik.mod.lyric.LyricLine;
import cn.zenrevik.mod.lyric.LyricsDefine;
import cn.zenrevik.mod.mediaSession.KwMediaSessionService;
import cn.zenrevik.mod.stronglogin.StrongLoginManager;
import cn.zenrevik.service.PlayDelegate;
import cn.zenrevik.service.PlayProxy;
import cn.zenrevik.unkeep.base.bean.PlayFrom;

import app.activity.ActivityLifecycleHub;
import app.activity.CloudDriverUtil;
import control.MusicPayUtils;
import app.activity.MusicUtils;
import app.activity.PaySwitchUtil;
import app.activity.PlayController;
import control.ProgressState;
import app.activity.ToastUtil;
import app.activity.TrafficUtils;
import control.TryListenCounter;
import control.UserCacheHelper;
import control.VipStateHelper;
import control.VoiceTipConfig;

import ctmessage.CtMessageKeys;
import cn.zenrevik.base.messagemgr.MessageManager;

import fenralix.FenraLixObserverAdapter;

import fmfav.FmFavoriteApi;

import galaxy.GalaxyEffectSwitch;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import launch.AdPageState;
import launch.ExternalPlayState;

import logging.Logger;

import app.listener.BaseListener;
import event.EventBus;
import event.EventKeys;

import account.PlayerManager;

import modules.ModuleEventKeys;

import app.player.CommentListener;
import app.player.FmListener;
import app.player.KaraokePlayerListener;
import app.player.LyricListener;
import app.player.ReplayListener;
import app.player.SeekListener;

import player.ImageInfo;
import player.MusicPlayControl;
import app.fm.PlayManager;

import prefs.PreferenceStore;

import subscribe.SubscribeApi;
import subscribe.SubscribeService;

import ixrovik.SubscribeObserver;

import tip.VoiceTip;

import userinfo.UserInfoHelper;

import vinyl.VinylFavCallback;
import vinyl.VinylManager;
import vinyl.VinylRefreshListener;

import virtualvip.VirtualVipHelper;

import kotlin.Unit;

/**
 * 播放器状态管理器 单例模式 - 静态内部类实现
 */
public class PlayerStateManager {

    private static final String TAG = "PlayerStateManager";

    /** 默认进度更新间隔，单位毫秒 */
    private static final int DEFAULT_TICK_INTERVAL_MS = 300;

    /** 进度/状态更新定时器 */
    private ViewScroller progressTimer;

    /** 当前播放的歌曲 */
    private Music currentMusic;

    /** 真正开始播放时是否提示当前播放器类型 */
    private boolean qualityToastPending;

    /** 试听结束前的音量淡出定时器 */
    private ViewScroller volumeFadeTimer;

    /** 当前音量（0.0~1.0） */
    private float volumeRate;

    /** 进度回调计数，用于限制日志频率 */
    private static long progressTickCount;

    /** 播放状态 */
    private final PlayerState playerState;

    /**
     * 私有构造函数（单例模式）
     */
    private PlayerStateManager() {
        // Instance initializer blocks run before this constructor body, so every observer field,
        // progressCallback included, is already assigned here; creating the timer in a field
        // initializer placed above those blocks would hand it null instead.
        this.playerState = new PlayerState();
        this.progressTimer = new ViewScroller(this.progressCallback);
    }

    /**
     * 观察者列表
     */
    private final HashSet<PlayerStateListener> playerStateListeners = new HashSet<>();
    /**
     * The listener sets are HashSets, so adding the same listener twice keeps one entry and the
     * notification order is unspecified. The notify methods iterate them directly, so a callback
     * must not add or remove listeners while it runs, or the iterator throws
     * ConcurrentModificationException.
     */
    private final HashSet<PlayerProgressObserver> playerProgressListeners = new HashSet<>();
    /**
     * Notified from the player-ready callback on every ready event, not only the first one that
     * starts auto play.
     */
    private final HashSet<PlayerReadyObserver> playerReadyListeners = new HashSet<>();

    /**
     * 播放来源通知监听者列表
     */
    private final HashSet<PlayFromObserver> playFromObservers = new HashSet<>();

    /**
     * 播放进度通知监听者列表
     */
    private final HashSet<ProgressObserver> progressObservers = new HashSet<>();

    /**
     * 播放器是否初始化成功
     */
    private boolean playerInitEnded = false;

    /**
     * 是否允许启动自动播放
     */
    private boolean autoPlayEnabled = false;

    /**
     * 是否允许开启自动播放
     */
    private boolean canAutoPlay = true;

    /**
     * 广告页关闭后是否已安排过一次自动播放
     */
    private boolean triedAfterAdClose = false;

    /**
     * 是否已记录本次试听次数
     */
    private boolean tryListenNotified = false;

    /** 是否已播放试听语音提示 */
    private boolean tryListenTipShown;

    /** 音乐播放控制是否已初始化 */
    private boolean playControlInitialized;

    /** FM 控制是否已初始化 */
    private boolean fmInitialized;

    /** 当前播放的内容类型，-1=未知，1=音乐，4=听书，5=收音机 */
    private int playContentType = -1;

    /**
     * Set true by the pause callbacks of all three players and false by their start, real-play and
     * failure callbacks; setAdPlaying also exposes it publicly.
     */
    private boolean adPlaying = false;

    /** 试听语音提示是否正在播放 */
    private boolean voiceTipPlaying;

    /** 进度是否正在后台计算 */
    private volatile boolean progressLoading;

    boolean progressSyncFlag = true;

    boolean fmSyncFlag = true;

    boolean autoPlayPending = true;

    /**
     * Keeps an automatic login from binding the virtual VIP again: onLogin binds on every
     * non-automatic login, but on automatic ones only while this is false, and onLogout clears it.
     */
    private boolean virtualVipBound = false;

    /**
     * The same once-per-session guard as virtualVipBound, applied to the ad presenter setup in
     * onLogin and cleared again in onLogout.
     */
    private boolean adUtilsBound = false;

    /** 广告页关闭后待执行的自动播放 */
    private Runnable pendingAutoPlayTask = null;

    private final int tickIntervalMs = 300;

    /** 听书是否失败 */
    private boolean ixroVikPlayFailed;

    /** 听书是否已续播 */
    private boolean ixroVikReady;

    /** 付费弹窗开始等待的时间 */
    private long vipTipStartTime = 0L;

    /**
     * Single worker thread for progress computation; created lazily by the tick callback, rebuilt
     * there if it was shut down, and shut down and cleared by release().
     */
    private ExecutorService executor;

    /**
     * 静态内部类单例持有者
     * 利用类加载机制延迟加载，线程安全
     */
    private static class Holder {
        /**
         * Creating the instance runs every observer initializer in this class but attaches none of
         * them; no player callback reaches this class until init() is called.
         */
        private static final PlayerStateManager INSTANCE = new PlayerStateManager();
    }

    /**
     * 获取单例实例
     *
     * @return PlayerStateManager 实例
     */
    public static PlayerStateManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Listens for the player becoming ready; attached under EventKeys.PLAYER by init().
     */
    ReplayListener playerObserver;

    {
        playerObserver = new ReplayListener() {
            @Override
            public void onReplay() {
                Logger.debug(TAG, "IPlayerObserver_ready");

                AudioAttributes attrs = ModuleFacade.impl.getAudioAttributes();
                // The play control intercepts play unless the main-tab save preference is on;
                // onError switches interception off again when a play fails with
                // INTERCEPT_BY_USER.
                boolean autoPlayInLaunch = PreferenceUtil.INSTANCE.isMainTabPageSaveEnabled();
                Logger.debug(TAG, "IPlayerObserver_ready AutoPalyInLaunch  = " + autoPlayInLaunch);
                PlayerManager.getPlayControl().setInterceptPlay(!autoPlayInLaunch);
                // Audio attributes are optional; when the module facade returns none the play
                // control's attributes are left untouched.
                if (attrs != null) {
                    Logger.debug(TAG, "设置 Attributes");
                    PlayerManager.getPlayControl().setAudioAttributes(attrs);
                }

                // Only the first ready event counts toward auto play; later ones still mark the
                // state ready and notify the ready listeners. startAutoPlay posts the actual work
                // through the module facade.
                if (!playerInitEnded) {
                    playerInitEnded = true;
                    Logger.info("kuwolog", "_autoPlay playerInitEnd");
                    startAutoPlay("IPlayerObserver_ready");
                }

                playerState.setReady(true);
                notifyPlayerReady();
            }
        };
    }

    private final KaraokePlayerListener playControlObserver;

    {
        // Music play control callbacks, attached under EventKeys.PLAY_CONTROL. Most handlers reset
        // the error code to SUCCESS, refresh song info only while the repeat mode is 1, and start
        // or stop the progress timer.
        playControlObserver = new EmptyPlayerListener() {

            // With mute true and no voice tip already handled for this track, it either moves on
            // at once or shows the VIP page and moves on after the trial pause. When
            // tryListenTipShown is set, the voice-tip path has already scheduled the next track
            // through completeVoiceTipPlay, so nothing is scheduled here.
            @Override
            public void onMuteChanged(boolean mute) {
                Logger.debug(TAG, "playControlObserver IPlayControlObserver_PlayStop");
                if (playerState.getRepeatMode() == 1) {
                    refreshSongInfo();
                }
                if (progressTimer != null) {
                    progressTimer.stop();
                }
                if (mute && !tryListenTipShown) {
                    Music info = PlayerManager.getPlayControl().getNowPlayingMusic();
                    int tryEndPauseTime = PaySwitchUtil.getInstance().getTryEndPauseTime();
                    // The direct path covers verified users, a pause time outside 1..15 seconds,
                    // no current song, a song that is not VIP-trial playable, or a local file.
                    // Example: an unverified user on a trial song with a pause of 5 gets the
                    // unforced VIP dialog and the next track starts 5000 ms later.
                    if (UserInfoHelper.isVerified() || tryEndPauseTime <= 0 || tryEndPauseTime > 15 || info == null || !info.isVipTrialPlayable() || info.isLocal()) {
                        PlayController.getInstance().playNext();
                    } else {
                        PaySwitchUtil.getInstance().addAuditionCount();
                        PlayerStateManager.getInstance().showPayVipDialog(false);
                        EventBus.getInstance().postDelayed(tryEndPauseTime * 1000, new EventBus.Task() {
                            @Override
                            public void call() {
                                PlayController.getInstance().playNext();
                            }
                        });
                    }
                }
                KwCarPlay.sendErrorMessage("");
                // Reports 0 to the car side when mute is true and 1 otherwise, after sending an
                // empty error message.
                KwCarPlay.sendPlayState(App.getInstance(), mute ? 0 : 1);
            }

            @Override
            public void onPaused() {
                Logger.debug(TAG, "playControlObserver IPlayControlObserver_Pause");
                // Pausing marks adPlaying true; the progress timer stops in every mode, while song
                // info refreshes only in repeat mode 1.
                setAdPlaying(true);
                playerState.setErrorCode(PlayDelegate.ErrorCode.SUCCESS);
                if (playerState.getRepeatMode() == 1) {
                    refreshSongInfo();
                }
                if (progressTimer != null) {
                    progressTimer.stop();
                }
                KwCarPlay.sendErrorMessage("");
            }

            @Override
            public void onResumed() {
                Logger.debug(TAG, "playControlObserver IPlayControlObserver_WaitForBuffering");
            }

            // Resumed playback clears the user-pause mark, refreshes song info with a broadcast
            // and restarts the 300 ms progress tick.
            @Override
            public void onStarted() {
                Logger.debug(TAG, "playControlObserver IPlayControlObserver_Continue");
                PlayController.getInstance().onPlayStarted("Music IPlayControlObserver_Continue");
                setAdPlaying(false);
                PlayController.getInstance().setPauseByUser(false);
                playerState.setErrorCode(PlayDelegate.ErrorCode.SUCCESS);
                // Unconditional, so it also sets the content type to music through updateSongInfo
                // whatever mode was active.
                refreshSongInfo();
                if (progressTimer != null) {
                    progressTimer.start(DEFAULT_TICK_INTERVAL_MS);
                }
                KwCarPlay.sendErrorMessage("");
                KwCarPlay.setPlayFrom(PlayFrom.OTHER);
                ModuleFacade.impl.getAudioController().setActive(true);
            }

            @Override
            public void onMusicChanged(Music music) {
                Logger.debug(TAG, "playControlObserver IPlayControlObserver_Play");
                playerState.setErrorCode(PlayDelegate.ErrorCode.SUCCESS);
                refreshSongInfo();
                updateFavoriteStatus();
                if (music.getMusicType() == 2) {
                    ModuleFacade.impl.getAudioController().setActive(true);
                }
            }

            @Override
            public void onFinished() {
                Logger.debug(TAG, "playControlObserver IPlayControlObserver_WaitForBufferingFinish");
            }

            // Buffer values go straight to the audio controller and the car side without touching
            // PlayerState.
            @Override
            public void onProgressUpdate(int value) {
                ModuleFacade.impl.getAudioController().updateBuffer(value);
                KwCarPlay.sendBufferProgress(value);
            }

            // The int received is forwarded unchanged as the seek position to state listeners,
            // after song info and progress have been refreshed so listeners read current values.
            @Override
            public void onIndexChanged(int index) {
                super.onIndexChanged(index);
                Logger.debug(TAG, "playControlObserver IPlayControlObserver_Seek " + index);
                refreshSongInfo();
                refreshProgress();
                notifyPlayerSeek(index);
            }

            // Handles the track-ready callback only in repeat mode 1. The first call refreshes
            // without a car broadcast and starts auto play only when source is 1; every later call
            // goes through updateSongInfo with fromReady true and broadcasts only for source 2 or
            // 3.
            @Override
            public void onMusicDuration(Music music, int source) {
                Logger.debug(
                        TAG, "playControlObserver IPlayControlObserver_ReadyPlay source:" + source + " mPlayControlInit：" + playControlInitialized);
                playerState.setErrorCode(PlayDelegate.ErrorCode.SUCCESS);
                if (playerState.getRepeatMode() == 1) {
                    TrafficUtils.INSTANCE.showQualityToast();
                    resetQualityForMusic(music);
                    ModuleFacade.impl.getAudioController().setActive(true);
                    // Example: a later call with source 2 passes fromReady and sendBroadcast both
                    // true, so a PLAYING or STOP status is published as INIT; with source 1 the
                    // real status is kept but nothing reaches the car side.
                    if (!playControlInitialized) {
                        playControlInitialized = true;
                        refreshSongInfoWithOptions(false, false, false);
                        // Passing false keeps ProgressState.offset; the later branch passes true,
                        // which resets the offset for music.
                        refreshProgressWithFlag(false);
                        updateFavoriteStatus();
                        Logger.info("kuwolog", "_autoPlay mPlayControlInit");
                        if (source == 1) {
                            startAutoPlay("IPlayControlObserver_ReadyPlay");
                        }
                    } else {
                        updateSongInfo(true, false, false, source == 2 || source == 3);
                        refreshProgressWithFlag(true);
                        updateFavoriteStatus();
                        // A double-brace ArrayList subclass holding just this track, handed to
                        // checkMusicList.
                        ArrayList<Music> list = new ArrayList<Music>() {
                            {
                                add(music);
                            }
                        };
                        MusicPayUtils.checkMusicList(list);
                    }
                }
            }

            @Override
            public void onMusicRemoved(Music music) {
                Logger.debug(TAG, "playControlObserver IPlayControlObserver_RealPlay");
                setAdPlaying(false);
                playerState.setErrorCode(PlayDelegate.ErrorCode.SUCCESS);
                if (qualityToastPending) {
                    // Player type 1 maps to one label and every other value to the second; the
                    // toast shows only while qualityToastPending is set, and this handler leaves
                    // that flag as it is.
                    String isCodecTAG = PlayerManager.getPlayControl().getPlayerType() == 1 ? "ijk播放器" : "腾讯播放器";
                    ToastUtil.show(isCodecTAG);
                }
                // Restarts the counter so the every-tenth-report log in onRangeChanged begins
                // again with the first report of the new track.
                progressTickCount = 0;
                PlayController.getInstance().onPlayStarted("Music IPlayControlObserver_RealPlay");
                PlayController.getInstance().setPauseByUser(false);
                AppDelegate app = ModuleFacade.impl;
                app.getAudioController().reset();
                app.getAudioController().setActive(true);
                if (getPlayerState().getRepeatMode() == 1) {
                    MainActivity activity = MainActivity.getInstance();
                    if (activity != null) {
                        activity.showPlaySuccessTip();
                    }
                    refreshSongInfo();
                    // The recent list name depends on musicType: types 1 and 3 have their own
                    // lists and every other type shares the plain one.
                    String name;
                    if (music.musicType == 1) {
                        name = "黑胶最近播放";
                    } else if (music.musicType == 3) {
                        name = "51最近播放";
                    } else {
                        name = "最近播放";
                    }
                    // An existing entry with this rid is deleted so addToRecentPlay can add it
                    // again, then the last index is dropped once the list has reached the
                    // recent-play maximum. Example: with maximum N and N other songs already
                    // listed, index N-1 is deleted before the add. Both checks use the list object
                    // fetched before the first delete.
                    MusicList recentList = PlayerManager.getListManager().getList(name);
                    if (recentList != null && recentList.indexOf(music.musicRid) >= 0) {
                        int tempIndex = recentList.indexOf(music.musicRid);
                        PlayerManager.getListManager().deleteMusic(name, tempIndex);
                    }
                    if (recentList != null && recentList.size() >= ListType.LIST_RECENTLY_PLAY.getMaxSize()) {
                        int tempIndex = recentList.size() - 1;
                        PlayerManager.getListManager().deleteMusic(name, tempIndex);
                    }
                    MusicUtils.addToRecentPlay(music);
                    if (progressTimer != null) {
                        progressTimer.start(DEFAULT_TICK_INTERVAL_MS);
                    }
                } else {
                    // In other modes the music player is stopped and the progress timer is left as
                    // it was.
                    PlayerManager.getPlayControl().stop();
                }
                // A fade left running from the previous track's trial tip is stopped; the volume
                // rate itself is not restored here.
                if (volumeFadeTimer != null) {
                    volumeFadeTimer.stop();
                }
                // A pending trial-quality type is applied only while remaining points are above
                // zero: TYR_HR to HIRES, TYR_FLAC to LOSSLESS, TYR_SUPER_QUALITY to PERFECT; any
                // other value changes nothing.
                String tempQuality = PlayerManager.getQualityManager().getTryQualityType();
                if (!TextUtils.isEmpty(tempQuality) && PlayerManager.getQualityManager().getRemainingPoint() > 0) {
                    switch (tempQuality) {
                        case "TYR_HR":
                            PlayController.getInstance().setQuality(MusicQuality.HIRES.ordinal());
                            break;
                        case "TYR_FLAC":
                            PlayController.getInstance().setQuality(MusicQuality.LOSSLESS.ordinal());
                            break;
                        case "TYR_SUPER_QUALITY":
                            PlayController.getInstance().setQuality(MusicQuality.PERFECT.ordinal());
                            break;
                        default:
                            break;
                    }
                }
                // currentMusic feeds the trial checks in onRangeChanged, and clearing both flags
                // lets that method count this track once and play at most one tip for it.
                currentMusic = music;
                tryListenTipShown = false;
                tryListenNotified = false;
                KwCarPlay.sendErrorMessage("");
                KwCarPlay.setPlayFrom(PlayFrom.OTHER);
                applySuperSoundQuality(music);
            }

            // Runs on each progress report with positions in milliseconds. When voice tips and the
            // listen counter are enabled it takes one branch: VIP song, then musicType 1 for
            // unverified users, then the current quality (HIRES, LOSSLESS, PERFECT) for unverified
            // users without quality right. Each branch counts the track once after 10 s and,
            // within 3 s of the play control's end position, may fade the volume and play that
            // branch's tip.
            @Override
            public void onRangeChanged(int playPos, int bufferPos) {
                TrafficUtils.INSTANCE.showTrafficToast();
                // Logs on counts 0, 10, 20 and so on since the last reset.
                if (progressTickCount % 10 == 0) {
                    Logger.log(TAG, StringUtils.format("playControlObserver IPlayControlObserver_Progress playPos:%s bufferPos:%s ", playPos, bufferPos));
                }
                progressTickCount++;
                if (VoiceTipConfig.getInstance().isEnabled() && currentMusic != null && TryListenCounter.getInstance().isEnabled()) {
                    if (MusicPayUtils.isVipSong(currentMusic) && VoiceTipConfig.getInstance().hasTip(VoiceTipConfig.VIP_SONG)) {
                        // Example: a report at 10300 ms on a fresh track raises the VIP listen
                        // count from 4 to 5 and sets tryListenNotified, so later reports for the
                        // same track do not count again.
                        if (playPos > 10 * 1000 && !tryListenNotified) {
                            int newTryListenNum = TryListenCounter.getInstance().getVipListenNum() + 1;
                            tryListenNotified = true;
                            Logger.log(TAG, "语音提示log  会员试听tryListenNum：" + newTryListenNum);
                            TryListenCounter.getInstance().setVipListenNum(newTryListenNum);
                        }
                        // remainTime is measured against the play control's end position. Example:
                        // end 30000 and position 27500 give 2500, inside the 3000 ms window; the
                        // tip then plays only if the listen count is a multiple of the tip
                        // interval (say 6 with interval 3) and fewer tips than the maximum have
                        // played.
                        int tryListenTime = PlayerManager.getPlayControl().getEndPos();
                        int remainTime = tryListenTime - playPos;
                        VoiceTip fmDfs = VoiceTipConfig.getInstance().getTip(VoiceTipConfig.VIP_SONG);
                        if (remainTime <= 3 * 1000 && !tryListenTipShown && fmDfs != null) {
                            int newTryListenNum = TryListenCounter.getInstance().getVipListenNum();
                            int MAX_TIP = fmDfs.getTipInterval();
                            int tryListenPlayNum = TryListenCounter.getInstance().getVipTipPlayNum();
                            Logger.log(TAG, "语音提示log VIP试听 newTryListenNum:" + newTryListenNum + " maxTip:" + MAX_TIP + "tryListenPlayNum:" + tryListenPlayNum);
                            if (newTryListenNum % MAX_TIP == 0 && tryListenPlayNum < fmDfs.getMaxPlayCount()) {
                                TryListenCounter.getInstance().setVipTipPlayNum(tryListenPlayNum + 1);
                                tryListenTipShown = true;
                                // The fade is set to last the remaining trial time, then the voice
                                // tip starts; tryListenTipShown, set just above, keeps later
                                // reports from repeating this.
                                lowerVolumeForTryListen(remainTime);
                                playVipTipVoice(fmDfs.getVoiceUrl());
                            }
                        }
                    } else if (currentMusic.getMusicType() == 1 && !UserInfoHelper.isVerified() && VoiceTipConfig.getInstance().hasTip(VoiceTipConfig.VINYL)) {
                        // Reached only for tracks that are not VIP songs; musicType 1 uses the
                        // vinyl counters and the VINYL tip with the same 10 s and 3 s rules.
                        if (playPos > 10 * 1000 && !tryListenNotified) {
                            int newTryListenNum = TryListenCounter.getInstance().getVinylListenNum() + 1;
                            tryListenNotified = true;
                            Logger.log(TAG, "语音提示log  黑胶限免试听tryListenNum：" + newTryListenNum);
                            TryListenCounter.getInstance().setVinylListenNum(newTryListenNum);
                        }
                        int tryListenTime = PlayerManager.getPlayControl().getEndPos();
                        int remainTime = tryListenTime - playPos;
                        VoiceTip fmDfs = VoiceTipConfig.getInstance().getTip(VoiceTipConfig.VINYL);
                        if (remainTime <= 3 * 1000 && !tryListenTipShown && fmDfs != null) {
                            int newTryListenNum = TryListenCounter.getInstance().getVinylListenNum();
                            int MAX_TIP = fmDfs.getTipInterval();
                            int tryListenPlayNum = TryListenCounter.getInstance().getVinylTipPlayNum();
                            Logger.log(TAG, "语音提示log 黑胶试听 newTryListenNum:" + newTryListenNum + " maxTip:" + MAX_TIP + "tryListenPlayNum:" + tryListenPlayNum + "MaxTip" + fmDfs.getMaxPlayCount());
                            if (newTryListenNum % MAX_TIP == 0 && tryListenPlayNum < fmDfs.getMaxPlayCount()) {
                                TryListenCounter.getInstance().setVinylTipPlayNum(tryListenPlayNum + 1);
                                tryListenTipShown = true;
                                lowerVolumeForTryListen(remainTime);
                                playVipTipVoice(fmDfs.getVoiceUrl());
                            }
                        }
                    } else if (!UserInfoHelper.isVerified() && !PlayerManager.getQualityManager().hasQualityRight()) {
                        // The quality branches add one rule to the two above: a remaining point
                        // count of zero also lets the tip play when the listen count is not a
                        // multiple of the interval.
                        if (PlayerManager.getQualityManager().getCurrentQuality() == MusicQuality.HIRES.ordinal()) {
                            if (playPos > 10 * 1000 && !tryListenNotified) {
                                int newTryListenNum = TryListenCounter.getInstance().getHiresListenNum() + 1;
                                tryListenNotified = true;
                                Logger.log(TAG, "语音提示log  Hr试听tryListenNum：" + newTryListenNum);
                                TryListenCounter.getInstance().setHiresListenNum(newTryListenNum);
                            }
                            int tryListenTime = PlayerManager.getPlayControl().getEndPos();
                            int remainTime = tryListenTime - playPos;
                            VoiceTip fmDfs = VoiceTipConfig.getInstance().getTip(VoiceTipConfig.HIRES);
                            if (remainTime <= 3 * 1000 && !tryListenTipShown && fmDfs != null) {
                                int remainingPoint = PlayerManager.getQualityManager().getRemainingPoint();
                                int newTryListenNum = TryListenCounter.getInstance().getHiresListenNum();
                                int MAX_TIP = fmDfs.getTipInterval();
                                int tryListenPlayNum = TryListenCounter.getInstance().getHiresTipPlayNum();
                                Logger.log(TAG, "语音提示log  Hr试听 newTryListenNum:" + newTryListenNum + " maxTip:" + MAX_TIP + "tryListenPlayNum:" + tryListenPlayNum + "remainingPoint:" + remainingPoint);
                                // Example: listen count 7, interval 3 and remaining points 0 still
                                // pass, because either condition is enough as long as the tip play
                                // count is below the maximum.
                                if ((newTryListenNum % MAX_TIP == 0 || remainingPoint == 0) && tryListenPlayNum < fmDfs.getMaxPlayCount()) {
                                    TryListenCounter.getInstance().setHiresTipPlayNum(tryListenPlayNum + 1);
                                    tryListenTipShown = true;
                                    lowerVolumeForTryListen(remainTime);
                                    playVipTipVoice(fmDfs.getVoiceUrl());
                                }
                            }
                        } else if (PlayerManager.getQualityManager().getCurrentQuality() == MusicQuality.LOSSLESS.ordinal()) {
                            // LOSSLESS and PERFECT repeat the HIRES logic with their own counters
                            // and tip configuration.
                            if (playPos > 10 * 1000 && !tryListenNotified) {
                                int newTryListenNum = TryListenCounter.getInstance().getFlacListenNum() + 1;
                                tryListenNotified = true;
                                Logger.log(TAG, "语音提示log  flac试听tryListenNum：" + newTryListenNum);
                                TryListenCounter.getInstance().setFlacListenNum(newTryListenNum);
                            }
                            int tryListenTime = PlayerManager.getPlayControl().getEndPos();
                            int remainTime = tryListenTime - playPos;
                            VoiceTip fmDfs = VoiceTipConfig.getInstance().getTip(VoiceTipConfig.FLAC);
                            if (remainTime <= 3 * 1000 && !tryListenTipShown && fmDfs != null) {
                                int newTryListenNum = TryListenCounter.getInstance().getFlacListenNum();
                                int MAX_TIP = fmDfs.getTipInterval();
                                int tryListenPlayNum = TryListenCounter.getInstance().getFlacTipPlayNum();
                                int remainingPoint = PlayerManager.getQualityManager().getRemainingPoint();
                                Logger.log(TAG, "语音提示log  flac试听 newTryListenNum:" + newTryListenNum + " maxTip:" + MAX_TIP + "tryListenPlayNum:" + tryListenPlayNum);
                                if ((newTryListenNum % MAX_TIP == 0 || remainingPoint == 0) && tryListenPlayNum < fmDfs.getMaxPlayCount()) {
                                    TryListenCounter.getInstance().setFlacTipPlayNum(tryListenPlayNum + 1);
                                    tryListenTipShown = true;
                                    lowerVolumeForTryListen(remainTime);
                                    playVipTipVoice(fmDfs.getVoiceUrl());
                                }
                            }
                        } else if (PlayerManager.getQualityManager().getCurrentQuality() == MusicQuality.PERFECT.ordinal()) {
                            if (playPos > 10 * 1000 && !tryListenNotified) {
                                int newTryListenNum = TryListenCounter.getInstance().getPerfectListenNum() + 1;
                                tryListenNotified = true;
                                Logger.log(TAG, "语音提示log  prefect试听tryListenNum：" + newTryListenNum);
                                TryListenCounter.getInstance().setPerfectListenNum(newTryListenNum);
                            }
                            int tryListenTime = PlayerManager.getPlayControl().getEndPos();
                            int remainTime = tryListenTime - playPos;
                            VoiceTip fmDfs = VoiceTipConfig.getInstance().getTip(VoiceTipConfig.PERFECT);
                            if (remainTime <= 3 * 1000 && !tryListenTipShown && fmDfs != null) {
                                int newTryListenNum = TryListenCounter.getInstance().getPerfectListenNum();
                                int MAX_TIP = fmDfs.getTipInterval();
                                int tryListenPlayNum = TryListenCounter.getInstance().getPerfectTipPlayNum();
                                int remainingPoint = PlayerManager.getQualityManager().getRemainingPoint();
                                Logger.log(TAG, "语音提示log  prefect试听 newTryListenNum:" + newTryListenNum + " maxTip:" + MAX_TIP + "tryListenPlayNum:" + tryListenPlayNum);
                                if ((newTryListenNum % MAX_TIP == 0 || remainingPoint == 0) && tryListenPlayNum < fmDfs.getMaxPlayCount()) {
                                    TryListenCounter.getInstance().setPerfectTipPlayNum(tryListenPlayNum + 1);
                                    tryListenTipShown = true;
                                    lowerVolumeForTryListen(remainTime);
                                    playVipTipVoice(fmDfs.getVoiceUrl());
                                }
                            }
                        }
                    }
                }
            }

            // Publishes failure: records the error code, marks FAILED with a car broadcast and
            // stops the timer in repeat mode 1, and reports play state 2 to the car side. Three
            // codes get extra handling afterwards; other codes end here.
            @Override
            public void onError(PlayDelegate.ErrorCode errcode) {
                Logger.debug(TAG, "playControlObserver IPlayControlObserver_PlayFailed");
                setAdPlaying(false);
                TrafficUtils.INSTANCE.setQualityToastPending(false);
                PlayController.getInstance().setPauseByUser(false);
                playerState.setErrorCode(errcode);
                if (playerState.getRepeatMode() == 1) {
                    // isFailed true overrides whatever status the play control reports, so the
                    // state ends as FAILED.
                    refreshSongInfoWithFlags(false, true);
                    if (progressTimer != null) {
                        progressTimer.stop();
                    }
                }
                KwCarPlay.sendErrorMessage("");
                KwCarPlay.setPlayFrom(PlayFrom.OTHER);
                KwCarPlay.sendPlayState(App.getInstance(), 2);
                if (errcode == PlayDelegate.ErrorCode.NOCOPYRIGHT) {
                    CloudDriverUtil.INSTANCE.playNoCopyrightMusic();
                }
                if (errcode == PlayDelegate.ErrorCode.NEED_SUPER_VIP) {
                    PlayController.getInstance().onNeedSuperVip();
                }
                if (errcode == PlayDelegate.ErrorCode.INTERCEPT_BY_USER) {
                    Logger.debug(TAG, "playControlObserver IPlayControlObserver_PlayFailed 主动拦截播放");
                    // Switches off the interception that onReplay turns on when the launch
                    // preference is off.
                    PlayerManager.getPlayControl().setInterceptPlay(false);
                }
            }

            // Before playback starts: isPreStart true turns an INIT status into BUFFERING in
            // updateSongInfo, and the refresh broadcasts in every repeat mode.
            @Override
            public void onMusicStateChanged(Music music, boolean playing) {
                Logger.debug(TAG, "playControlObserver IPlayControlObserver_PreSart");
                PlayController.getInstance().setPauseByUser(false);
                playerState.setErrorCode(PlayDelegate.ErrorCode.SUCCESS);
                refreshSongInfoWithFlags(true, false);
            }
        };
    }

    /**
     * 歌词观察者
     */
    BaseListener lyricObserver;

    {
        // Lyric module events: the head-picture status drives the cover and the lyric result feeds
        // the media session. SUCCESS stores content as a local cover path, FAILED stores a null
        // path, and BEGIN does the same only when content is null, otherwise keeping the current
        // cover.
        lyricObserver = new EmptyLyricsListener() {
            @Override
            public void onLyricDownloadStatus(LyricsDefine.DownloadStatus status, String content) {
                Logger.log(TAG, "[ILyricObserver_HeadPic] " + status);
                if (status == LyricsDefine.DownloadStatus.SUCCESS) {
                    setCoverBitmapLocal(content);
                } else if (status == LyricsDefine.DownloadStatus.FAILED) {
                    setCoverBitmapLocal(null);
                } else if (status == LyricsDefine.DownloadStatus.BEGIN) {
                    if (content == null) {
                        setCoverBitmapLocal(null);
                    }
                }
            }

            @Override
            public void onLyricDownloadDone(LyricsDefine.DownloadStatus status, LyricLine curLyric, LyricLine nextLyric, boolean nextLineFlag) {
                Logger.log(TAG, "[ILyricObserver_Lyrics] " + status);
                KwMediaSessionService mms = KwMediaSessionService.getInstance();
                if (mms == null) {
                    Logger.warn(TAG, "[ILyricObserver_Lyrics] KwMediaSessionService is null");
                    return;
                }
                mms.updateLyric(curLyric, status);
            }
        };
    }

    /**
     * 播放列表观察者
     */
    BaseListener listObserver;

    {
        // Playlist events, handled by list id. The favourites list refreshes favourite state and,
        // only while the audio controller is active, the media session metadata; the temporary and
        // radio lists refresh info and progress, and the radio list may restart playback through
        // syncRadioList.
        listObserver = new EmptyPlaylistListener() {
            @Override
            public void onListLoaded() {
                updateFavoriteStatus();
            }

            @Override
            public void onListDiff(String id, List<Music> deletions, List<Music> additions) {
                if (ListType.LIST_MY_FAVORITE.getName().equals(id)) {
                    updateFavoriteStatus();
                    KwMediaSessionService mms = KwMediaSessionService.getInstance();
                    if (ModuleFacade.impl.getAudioController().isActive() && mms != null) {
                        mms.updateMediaSessionMetadata(false, false);
                    }
                } else if ("list.temporary".equals(id)) {
                    // For the temporary list song info refreshes only in mode 1, while favourite
                    // state and progress refresh in every mode.
                    if (playerState.getRepeatMode() == 1) {
                        refreshSongInfo();
                    }
                    updateFavoriteStatus();
                    refreshProgress();
                } else if (ListType.LIST_RADIO.getName().equals(id)) {
                    refreshSongInfo();
                    updateFavoriteStatus();
                    refreshProgress();
                    syncRadioList(additions);
                }
            }

            @Override
            public void onListCreated(String id) {
                if (ListType.LIST_MY_FAVORITE.getName().equals(id)) {
                    updateFavoriteStatus();
                }
            }

            @Override
            public void onListDeleted(String id) {
                if (ListType.LIST_MY_FAVORITE.getName().equals(id)) {
                    updateFavoriteStatus();
                }
            }
        };
    }

    private final LyricListener favoriteObserver;

    {
        // Only a true toggle refreshes favourite state; unchecking does nothing here.
        favoriteObserver = new LyricListener() {
            @Override
            public void onLyricToggled(boolean isChecked) {
                if (isChecked) {
                    updateFavoriteStatus();
                }
            }

            @Override
            public void onLyricUpdated() {
            }
        };
    }

    private FmListener fmPlayControlObserver;

    {
        // FM play control callbacks. The progress timer is stopped rather than started on load and
        // continue, in line with getDuration and getCurrentPosition, which report -1 in repeat
        // mode 5.
        fmPlayControlObserver = new FmListener() {
            @Override
            public void onFmContentLoaded(FMContent content) {
                Logger.debug(TAG, "fmPlayControlObserver IPlayControlObserver_RealPlay");
                PlayController.getInstance().onPlayStarted("Fm IPlayControlObserver_RealPlay");
                setAdPlaying(false);
                PlayController.getInstance().setPauseByUser(false);
                refreshFmState();
                if (progressTimer != null) {
                    progressTimer.stop();
                }
            }

            @Override
            public void onFmContentChanged(FMContent content) {
                Logger.debug(TAG, "fmPlayControlObserver IPlayControlObserver_ReadyPlay");
                // Only the first FM ready event in mode 5 sets fmInitialized and starts auto play;
                // autoPlay refuses mode 5 until this flag is set.
                if (playerState.getRepeatMode() == 5) {
                    ModuleFacade.impl.getAudioController().setActive(true);
                    if (!fmInitialized) {
                        fmInitialized = true;
                        if (playerState.getRepeatMode() == 5) {
                            refreshFmState();
                            refreshFmFavorite(content);
                        }
                        Logger.info("kuwolog", "_autoPlay mFmPlayControlInit");
                        startAutoPlay("IPlayControlObserver_ReadyPlay-fm");
                    } else {
                        refreshFmState();
                        refreshFmFavorite(content);
                    }
                }
            }

            @Override
            public void onFmPaused() {
                Logger.debug(TAG, "fmPlayControlObserver IPlayControlObserver_Pause");
                setAdPlaying(true);
                if (playerState.getRepeatMode() == 5) {
                    refreshFmState();
                }
            }

            @Override
            public void onFmContentUpdated(FMContent content, boolean playing) {
                Logger.debug(TAG, "fmPlayControlObserver IPlayControlObserver_PreSart");
                PlayController.getInstance().setPauseByUser(false);
                // isPreStart true makes an INIT status show as BUFFERING instead of falling
                // through to STOP.
                updateFmInfo(true);
                refreshFmFavorite(content);
            }

            @Override
            public void onFmStarted() {
                Logger.debug(TAG, "fmPlayControlObserver IPlayControlObserver_WaitForBuffering");
                refreshFmState();
            }

            @Override
            public void onFmReset() {
                Logger.debug(TAG, "fmPlayControlObserver IPlayControlObserver_Continue");
                PlayController.getInstance().onPlayStarted("Fm IPlayControlObserver_Continue");
                setAdPlaying(false);
                PlayController.getInstance().setPauseByUser(false);
                refreshFmState();
                if (progressTimer != null) {
                    progressTimer.stop();
                }
            }

            @Override
            public void onFmFinished() {
                Logger.debug(TAG, "fmPlayControlObserver IPlayControlObserver_WaitForBufferingFinish");
                refreshFmState();
            }

            @Override
            public void onFmRefresh() {
                Logger.debug(TAG, "fmPlayControlObserver IPlayControlObserver_PlayStop");
                refreshFmState();
            }

            @Override
            public void onFmError(PlayDelegate.ErrorCode errcode) {
                Logger.debug(TAG, "fmPlayControlObserver IPlayControlObserver_PlayFailed");
                setAdPlaying(false);
                PlayController.getInstance().setPauseByUser(false);
                // Outside mode 5 an FM failure only clears flags; in mode 5 it refreshes and
                // forces a toast showing the error code's enum name.
                if (playerState.getRepeatMode() == 5) {
                    refreshFmState();
                    ToastUtil.postToastForced(errcode.name());
                }
            }
        };
    }

    /// ==================== VIP变更观察者 ====================

    private EmptyVipListener vipMgrObserver;

    {
        // VIP data loaded: for a verified user playing a VIP song in mode 1 outside audition mode,
        // the song is replayed from its current position; ads are then hidden and success is
        // reported to the car side in every case.
        this.vipMgrObserver = new EmptyVipListener() {
            @Override
            public void onVipUsersLoaded(List<VipUserInfo> vipInfos) {
                Logger.log(TAG, "IVipMgrObserver_OnLoaded ");
                MusicPlayControl player = PlayerManager.getPlayControl();
                if (player != null && UserInfoHelper.isVerified() && playerState.getRepeatMode() == 1
                        && playerState.getStatus() == PlayerState.Status.PLAYING && MusicPayUtils.isVipSong(player.getNowPlayingMusic())
                        && !PlayerManager.getPlayControl().isAuditionMode()) {
                    int position = player.getCurrentPos();
                    PlayController.getInstance().replay(player.getNowPlayingMusic(), position, PlayFrom.OTHER.getValue());
                }
                AdPresenter.getInstance().hideAds();
                KwCarPlay.sendVipResult(true, "成功");
            }

            @Override
            public void onVipInfoFailed(int errorCode, String msg) {
                super.onVipInfoFailed(errorCode, msg);
                KwCarPlay.sendVipResult(false, msg);
                Logger.log(TAG, "IVIPMgrObserver_OnLoadFaild " + errorCode + " msg " + msg);
            }
        };
    }

    /// ==================== 用户登录状态观察者 ====================

    private EmptyUserListener downloadObserver;

    {
        // User info events: the login result goes to onLogin, and the onAdError callback runs
        // onLogout and then resets the stored download quality preference to 0.
        downloadObserver = new EmptyUserListener() {
            @Override
            public void onLoginResult(boolean success, String msg, String code) {
                onLogin(success, msg, code);
            }

            @Override
            public void onAdError(boolean success, String msg, int code) {
                onLogout(success, msg, code);
                PreferenceStore.putInt("", "new_music_quality_when_download", 0, false);
                Logger.log(TAG, "LogOut set dwn quality def");
            }
        };
    }

    /** 听书订阅观察者 */
    SubscribeObserver subscribeObserver;

    {
        // Audiobook subscription events, acted on only in repeat mode 4. A change for a book other
        // than the current one is ignored; for the current book the favourite flag follows
        // subscribed and info refreshes without a car broadcast.
        subscribeObserver = new SubscribeObserver() {
            @Override
            public void onSubscribeListChanged() {
                if (playerState.getRepeatMode() == 4) {
                    refreshBookSubscribe();
                }
            }

            @Override
            public void onSubscribeChanged(BookBean bean, boolean subscribed) {
                if (playerState.getRepeatMode() == 4) {
                    BookBean current = PlayManager.getInstance().getCurrentBook();
                    if (current != null && current.mBookId == bean.mBookId) {
                        if (subscribed) {
                            Logger.log(TAG, "已订阅");
                            Logger.debug("Tag", "测试收藏 6：true");
                            playerState.setFavorite(true);
                        } else {
                            Logger.debug("Tag", "测试收藏 7：false");
                            playerState.setFavorite(false);
                        }
                        updateIxroVikInfo(false, false);
                    }
                }
            }
        };
    }

    private SeekListener timeShiftObserver;

    {
        // Both seek callbacks ignore the position and only refresh song info, which broadcasts.
        timeShiftObserver = new SeekListener() {
            @Override
            public void onSeek(long pos, boolean isEnd) {
                refreshSongInfo();
            }

            @Override
            public void onSeekPosition(long pos) {
                refreshSongInfo();
            }
        };
    }

    private VinylRefreshListener vinylObserver;

    {
        // Vinyl updates matter only in mode 1 for a playing musicType 1 track, where they start
        // the asynchronous favourite query.
        vinylObserver = new VinylRefreshListener() {
            @Override
            public void refresh() {
                if (playerState.getRepeatMode() != 1) {
                    return;
                }
                Music info = PlayerManager.getPlayControl().getNowPlayingMusic();
                if (info != null && info.musicType == 1) {
                    updateSongFavStatus(info);
                }
            }
        };
    }

    /// ==================== FM节目观察者 ====================

    private BaseListener fmProgramObserver;

    {
        // An FM program comment replaces the slogan and the state goes to listeners without a car
        // broadcast.
        fmProgramObserver = new CommentListener() {
            @Override
            public void onCommentPosted(String comment) {
                Logger.debug(TAG, "IFmProgramObserver_update " + comment);
                playerState.setSlogan(comment);
                notifyStateChanged(false);
            }
        };
    }

    private ViewScroller.ScrollListener progressCallback;

    {
        // Tick handler for the 300 ms progress timer. Each tick hands generateProgress to the
        // worker thread and the result back to the UI thread; progressLoading stays true from the
        // tick until applySnapshot finishes, so ticks arriving meanwhile are skipped, not queued.
        progressCallback = new ViewScroller.ScrollListener() {
            // Runs on the UI thread; the finally block clears progressLoading even when applying
            // or a listener throws, so later ticks are not blocked. It returns null as its Unit
            // result.
            private Unit applySnapshot(ProgressSnapshot snapshot) {
                try {
                    applyProgress(snapshot, false);
                } finally {
                    progressLoading = false;
                }
                return null;
            }

            // 在后台线程计算进度，再回到主线程应用
            private void computeSnapshot() {
                // If generateProgress throws, the flag is cleared here because no UI task is
                // posted to clear it.
                try {
                    ProgressSnapshot snapshot = generateProgress(false);
                    ThreadUtils.runOnUiThread(() -> applySnapshot(snapshot));
                } catch (Exception e) {
                    progressLoading = false;
                }
            }

            @Override
            public void onTick(ViewScroller timer) {
                if (progressLoading) {
                    return;
                }
                progressLoading = true;
                // The executor is rebuilt when absent or shut down, so a tick after shutdown still
                // gets a worker.
                if (executor == null || executor.isShutdown()) {
                    executor = Executors.newSingleThreadExecutor();
                }
                try {
                    executor.execute(() -> computeSnapshot());
                } catch (Exception e) {
                    // A rejected submission also clears the flag; otherwise every later tick would
                    // return at the early check.
                    progressLoading = false;
                }
            }
        };
    }

    /** 听书观察者 */
    private FenraLixObserverAdapter ixroVikObserver;

    {
        // Audiobook play control callbacks, attached through the message manager. Most refresh
        // audiobook info with a broadcast in repeat mode 4; real play and failure in another mode
        // stop the audiobook player instead.
        ixroVikObserver = new FenraLixObserverAdapter() {
            @Override
            public void onPlayStop(boolean stopped) {
                super.onPlayStop(stopped);
                Logger.debug("ixroVikPlayControlObserver", "IPlayControlObserver_PlayStop");
                if (progressTimer != null) {
                    progressTimer.stop();
                }
                if (playerState.getRepeatMode() == 4) {
                    refreshIxroVikInfo(false);
                }
            }

            @Override
            public void onReadyPlay() {
                // Ready in mode 4: starts the asynchronous subscription query, refreshes info
                // without a broadcast, then refreshes progress.
                super.onReadyPlay();
                if (playerState.getRepeatMode() == 4) {
                    ModuleFacade.impl.getAudioController().setActive(true);
                    Logger.debug("ixroVikPlayControlObserver", "IPlayControlObserver_ReadyPlay");
                    refreshBookSubscribe();
                    updateIxroVikInfo(false, true);
                    refreshProgress();
                }
            }

            @Override
            public void onPlayFailed(cn.zenrevik.changtingkit.service.PlayDelegate.ErrorCode code, long bookId, long chapterId) {
                Logger.debug("ixroVikPlayControlObserver", "IPlayControlObserver_PlayFailed" + PlayManager.getInstance().getStatus() + code.name());
                setAdPlaying(false);
                PlayController.getInstance().setPauseByUser(false);
                if (getPlayerState().getRepeatMode() == 4) {
                    // ixroVikPlayFailed is set only here and cleared again on continue and real
                    // play.
                    ixroVikPlayFailed = true;
                    refreshIxroVikInfo(false);
                    if (progressTimer != null) {
                        progressTimer.stop();
                    }
                } else {
                    PlayManager.getInstance().stop();
                }
                KwCarPlay.setPlayFrom(PlayFrom.OTHER);
            }

            @Override
            public void onPause() {
                super.onPause();
                Logger.debug("ixroVikPlayControlObserver", "IPlayControlObserver_Pause");
                setAdPlaying(true);
                if (playerState.getRepeatMode() == 4) {
                    refreshIxroVikInfo(false);
                }
                if (progressTimer != null) {
                    progressTimer.stop();
                }
                KwCarPlay.setPlayFrom(PlayFrom.OTHER);
            }

            @Override
            public void onPreStart(boolean buffering) {
                super.onPreStart(buffering);
                Logger.debug("ixroVikPlayControlObserver", "IPlayControlObserver_PreSart buffering" + buffering);
                PlayController.getInstance().setPauseByUser(false);
                updateIxroVikInfo(buffering, false);
            }

            @Override
            public void onWaitForBuffering() {
                super.onWaitForBuffering();
                Logger.debug("ixroVikPlayControlObserver", "IPlayControlObserver_WaitForBuffering");
                refreshIxroVikInfo(false);
            }

            @Override
            public void onContinue() {
                // Continue restarts the progress timer and refreshes in every mode, whereas real
                // play checks for mode 4 first.
                super.onContinue();
                PlayController.getInstance().onPlayStarted("Ixrovik IPlayControlObserver_Continue");
                setAdPlaying(false);
                PlayController.getInstance().setPauseByUser(false);
                ixroVikPlayFailed = false;
                Logger.debug("ixroVikPlayControlObserver", "IPlayControlObserver_Continue");
                if (progressTimer != null) {
                    progressTimer.start(DEFAULT_TICK_INTERVAL_MS);
                }
                refreshIxroVikInfo(false);
                KwCarPlay.setPlayFrom(PlayFrom.OTHER);
                ModuleFacade.impl.getAudioController().setActive(true);
            }

            @Override
            public void onWaitForBufferingFinish() {
                super.onWaitForBufferingFinish();
                Logger.debug("ixroVikPlayControlObserver", "IPlayControlObserver_WaitForBuffering");
                refreshIxroVikInfo(false);
            }

            @Override
            public void onRealPlay() {
                super.onRealPlay();
                Logger.debug("ixroVikPlayControlObserver", "IPlayControlObserver_RealPlay");
                PlayController.getInstance().onPlayStarted("Ixrovik IPlayControlObserver_RealPlay");
                setAdPlaying(false);
                PlayController.getInstance().setPauseByUser(false);
                if (getPlayerState().getRepeatMode() == 4) {
                    if (progressTimer != null) {
                        progressTimer.start(DEFAULT_TICK_INTERVAL_MS);
                    }
                    ixroVikPlayFailed = false;
                    refreshIxroVikInfo(false);
                    ModuleFacade.impl.getAudioController().setActive(true);
                } else {
                    PlayManager.getInstance().stop();
                }
                KwCarPlay.setPlayFrom(PlayFrom.OTHER);
            }

            @Override
            public void onSeek(int position) {
                // Progress is refreshed first so state listeners notified of the seek read the new
                // position.
                super.onSeek(position);
                refreshProgress();
                notifyPlayerSeek(position);
            }
        };
    }

    /**
     * Shortcut used by most callbacks: not pre-start, not failed, broadcast to the car side.
     */
    private void refreshSongInfo() {
        refreshSongInfoWithFlags(false, false);
    }

    private void refreshSongInfoWithFlags(boolean isPreStart, boolean isFailed) {
        refreshSongInfoWithOptions(isPreStart, isFailed, true);
    }

    /**
     * fromReady is always false on this path; only the music ready callback calls updateSongInfo
     * with true.
     */
    private void refreshSongInfoWithOptions(boolean isPreStart, boolean isFailed, boolean sendBroadcast) {
        updateSongInfo(false, isPreStart, isFailed, sendBroadcast);
    }

    /**
     * Rebuilds the music part of PlayerState from the play control and maps its status. Without
     * both a current list and track, placeholder title and slogan are set, album and rid are
     * cleared, the cover is cleared and the status is treated as INIT.
     */
    private void updateSongInfo(boolean fromReady, boolean isPreStart, boolean isFailed, boolean sendBroadcast) {
        Logger.debug(TAG,
                "updateSongInfo sendBrodCast:" + sendBroadcast + " ，fromReady" + fromReady + ",isFailed" + isFailed + ",sendBrodCast " + sendBroadcast);
        // Marks music as the content type first, which persists it and may notify content-type
        // listeners.
        setPlayContentType(1);
        Music music = PlayerManager.getPlayControl().getNowPlayingMusic();
        MusicList list = PlayerManager.getPlayControl().getNowPlayingList();
        PlayProxy.Status status = PlayerManager.getPlayControl().getStatus();
        if (list != null && music != null) {
            playerState.setTitle(music.name);
            playerState.setSlogan(music.artist);
            playerState.setAlbum(music.album);
            playerState.setRid(music.musicRid);
            // setCoverBitmapUrl sends no cover notification; the notifyStateChanged at the end
            // carries the new cover to listeners.
            setCoverBitmapUrl(ImageInfo.fromMusic(music), music.imageUrl);
            playerState.setPlayContent(MusicStateUtils.toPlayContent(music));
        } else {
            playerState.setTitle(App.getApplication().getString(com.tencent.xpm.R.string.app_name));
            playerState.setSlogan(App.getApplication().getString(cn.zenrevik.kwmusiccarfxxxxxxx.R.string.play_slogan));
            playerState.setAlbum("");
            playerState.setRid(0L);
            playerState.setPlayContent(null);
            status = PlayProxy.Status.INIT;
            clearCoverBitmap();
        }
        Logger.debug(TAG, "playStatus:" + status.name());
        // PAUSE and BUFFERING copy through; STOP and PLAYING become INIT only when fromReady and
        // sendBroadcast are both true; INIT becomes BUFFERING when isPreStart is set. Any other
        // status leaves the previous PlayerState status in place.
        switch (status) {
            case STOP:
                if (fromReady && sendBroadcast) {
                    playerState.setStatus(PlayerState.Status.INIT);
                    break;
                }
                playerState.setStatus(PlayerState.Status.STOP);
                break;
            case PAUSE:
                playerState.setStatus(PlayerState.Status.PAUSE);
                break;
            case PLAYING:
                if (fromReady && sendBroadcast) {
                    playerState.setStatus(PlayerState.Status.INIT);
                    break;
                }
                playerState.setStatus(PlayerState.Status.PLAYING);
                break;
            case INIT:
                if (isPreStart) {
                    playerState.setStatus(PlayerState.Status.BUFFERING);
                    break;
                }
                playerState.setStatus(PlayerState.Status.INIT);
                break;
            case BUFFERING:
                playerState.setStatus(PlayerState.Status.BUFFERING);
                break;
            default:
                break;
        }
        // Failure is applied last so it wins over every mapped status.
        if (isFailed) {
            playerState.setStatus(PlayerState.Status.FAILED);
        }
        notifyStateChanged(sendBroadcast);
    }

    private void refreshProgress() {
        refreshProgressWithFlag(false);
    }

    /**
     * Reads duration, position and buffer from the player of the current mode without changing
     * PlayerState. It runs on the worker thread for ticks and on the caller's thread for
     * refreshProgressWithFlag.
     */
    private ProgressSnapshot generateProgress(boolean exact) {
        int type = playerState.getRepeatMode();
        int duration = 0;
        int position;
        int bufferPos;
        boolean isMusic;
        // Mode 4 reads the audiobook player only while a chapter is current and always marks the
        // snapshot as not music; other modes read the music play control when it has a track,
        // otherwise all values are zero.
        if (type == 4) {
            if (PlayManager.getInstance().getCurrentChapter() != null) {
                duration = PlayManager.getInstance().getDuration();
                position = PlayManager.getInstance().getCurrentPos();
                bufferPos = PlayManager.getInstance().getBufferPos();
            } else {
                duration = 0;
                position = 0;
                bufferPos = 0;
            }
            isMusic = false;
        } else if (PlayerManager.getPlayControl().getNowPlayingMusic() != null) {
            duration = PlayerManager.getPlayControl().getDuration();
            // exact is passed through to the module facade; the tick path always passes false.
            position = ModuleFacade.impl.getPlayPosition(exact);
            bufferPos = PlayerManager.getPlayControl().getBufferPos();
            isMusic = true;
        } else {
            position = 0;
            bufferPos = 0;
            isMusic = false;
        }
        return new ProgressSnapshot(duration, position, bufferPos, isMusic);
    }

    /**
     * exact also serves as resetOffset, so an exact refresh of music sets ProgressState.offset
     * back to 0.
     */
    private void refreshProgressWithFlag(boolean exact) {
        applyProgress(generateProgress(exact), exact);
    }

    /**
     * Formats minutes and seconds with the text_song_time string. Example: position 125400 ms
     * gives minute 2 and second 5, duration 200000 gives 3 and 20. A zero duration shows zero in
     * both texts even when position is not zero, while the raw position is still stored.
     */
    private void applyProgress(ProgressSnapshot snapshot, boolean resetOffset) {
        int duration = snapshot.duration;
        int position = snapshot.position;
        int bufferPos = snapshot.bufferPos;
        if (resetOffset && snapshot.isMusic) {
            ProgressState.offset = 0.0F;
        }
        int posSecond = position / 1000 % 60;
        int posMinute = position / 60000;
        int durSecond = duration / 1000 % 60;
        int durMinute = duration / 60000;
        String positionText;
        String durationText;
        if (duration == 0) {
            positionText = StringUtils.format(KwApp.getInstance().getString(cn.zenrevik.kwmusiccarfxxxxxxx.R.string.text_song_time), 0, 0);
            durationText = positionText;
        } else {
            positionText = StringUtils.format(KwApp.getInstance().getString(cn.zenrevik.kwmusiccarfxxxxxxx.R.string.text_song_time), posMinute, posSecond);
            durationText = StringUtils.format(KwApp.getInstance().getString(cn.zenrevik.kwmusiccarfxxxxxxx.R.string.text_song_time), durMinute, durSecond);
        }
        playerState.setDuration(duration);
        playerState.setPosition(position);
        playerState.setBufferPos(bufferPos);
        playerState.setPositionText(positionText);
        playerState.setDurationText(durationText);
        // Only progress listeners are told; state listeners and the car side are not.
        notifyProgressChanged();
    }

    /**
     * Broadcasting variant; callers that must not broadcast call updateIxroVikInfo directly.
     */
    private void refreshIxroVikInfo(boolean isPreStart) {
        updateIxroVikInfo(isPreStart, true);
    }

    /**
     * Rebuilds PlayerState from the current chapter. Favouriting is always enabled here, rid holds
     * the book id while the PlayContent id holds the chapter rid, and the cover changes only when
     * a current book exists, otherwise the previous cover stays.
     */
    private void updateIxroVikInfo(boolean isPreStart, boolean sendBroadcast) {
        Logger.debug(TAG, "updateIxroVikInfo" + playerState.isFavorite() + " -----------sendBroadcast:" + sendBroadcast);
        playerState.setFavEnabled(true);
        setPlayContentType(4);
        ChapterBean chapter = ChapterListManager.getInstance().getCurrentChapter();
        List<ChapterBean> list = ChapterListManager.getInstance().getChapterList();
        cn.zenrevik.changtingkit.core.play.PlayProxy.Status status = PlayManager.getInstance().getStatus();
        if (list != null && chapter != null) {
            playerState.setTitle(chapter.mName);
            playerState.setSlogan(chapter.mArtist);
            playerState.setAlbum(chapter.mBookName);
            playerState.setRid(chapter.mBookId);
            BookBean book = PlayManager.getInstance().getCurrentBook();
            if (book != null) {
                setCoverBitmapUrl(ImageInfo.fromBook(book), book.mImgUrl);
            }
            PlayContent content = new PlayContent();
            content.contentType = 4;
            content.id = chapter.mRid;
            playerState.setPlayContent(content);
        } else {
            playerState.setTitle(App.getApplication().getString(com.tencent.xpm.R.string.app_name));
            playerState.setSlogan(App.getApplication().getString(cn.zenrevik.kwmusiccarfxxxxxxx.R.string.play_slogan));
            playerState.setAlbum("");
            playerState.setRid(0L);
            playerState.setPlayContent(null);
            status = cn.zenrevik.changtingkit.core.play.PlayProxy.Status.INIT;
            clearCoverBitmap();
        }
        Logger.debug(TAG, "playStatus:" + status.name() + "isPestart:" + isPreStart);
        // There is no fromReady case here: STOP, PAUSE, PLAYING and BUFFERING copy through, and
        // INIT turns into BUFFERING only for pre-start.
        switch (status) {
            case STOP:
                playerState.setStatus(PlayerState.Status.STOP);
                break;
            case PAUSE:
                playerState.setStatus(PlayerState.Status.PAUSE);
                break;
            case PLAYING:
                playerState.setStatus(PlayerState.Status.PLAYING);
                break;
            case INIT:
                if (isPreStart) {
                    playerState.setStatus(PlayerState.Status.BUFFERING);
                    break;
                }
                playerState.setStatus(PlayerState.Status.INIT);
                break;
            case BUFFERING:
                playerState.setStatus(PlayerState.Status.BUFFERING);
                break;
            default:
                break;
        }
        notifyStateChanged(sendBroadcast);
    }

    /**
     * Asks the vinyl manager about the target's vinylId and applies the answer only if, when it
     * arrives, the mode is 1 or 3 and the same rid is still playing, so a late reply for an
     * earlier track is dropped.
     */
    private void updateSongFavStatus(Music target) {
        VinylManager.getInstance().queryFavStatus(target.vinylId, new VinylFavCallback() {
            @Override
            public void onResult(int result) {
                Logger.debug(TAG, "updateSongFavStatus TYPE_2496 result " + result);
                boolean isFav;
                // Only result 3 counts as favourite; 1, 2 and any other value give false.
                if (result != 1 && result != 2 && result == 3) {
                    isFav = true;
                } else {
                    isFav = false;
                }
                int type = playerState.getRepeatMode();
                Logger.debug(TAG, "updateSongFavStatus TYPE_2496 playType=" + type + ",isFav:" + isFav);
                if (type == 1 || type == 3) {
                    Music music = PlayerManager.getPlayControl().getNowPlayingMusic();
                    Logger.debug(TAG, "updateSongFavStatus TYPE_2496 playingMusic=" + music);
                    Logger.debug(TAG, "updateSongFavStatus TYPE_2496 currentMusic=" + String.valueOf(target));
                    if (music != null && music.musicRid == target.musicRid) {
                        Logger.debug("Tag", "测试收藏 15：true");
                        playerState.setFavorite(isFav);
                        notifyStateChanged(false);
                    }
                }
            }
        });
    }

    /**
     * Performs the start-up continue-play at most once: each successful branch sets canAutoPlay
     * false and nothing in this class sets it back to true. It is reached through startAutoPlay
     * from several events, and each call returns early until its mode's prerequisites all hold, so
     * the event completing them is the one that plays.
     */
    private void autoPlay() {
        if (canAutoPlay) {
            // A strong-login block returns before canAutoPlay changes, so a later trigger can
            // still auto play once the block is gone.
            if (StrongLoginManager.getInstance().isBlocking(false)) {
                Logger.debug("PlayerStateManager-autoPlay", "[_autoPlay] Strong login block");
                return;
            }
            Logger.log("PlayerStateManager-autoPlay",
                    "[_autoPlay] play content type is " + playerState.getRepeatMode() + ",mPlayControlInit:" + playControlInitialized + ",mAutoPlay:" + autoPlayEnabled);
            int type = playerState.getRepeatMode();
            // Modes other than 1, 4 and 5 fall through without playing and without clearing
            // canAutoPlay.
            if (type != 1) {
                if (type != 4) {
                    if (type == 5) {
                        if (!fmInitialized) {
                            Logger.log("PlayerStateManager-autoPlay", "[_autoPlay] FmPlayControl not Init");
                            return;
                        }
                        // FM needs its own first ready event, the player ready flag and
                        // setAutoPlay(true).
                        if (playerInitEnded && autoPlayEnabled) {
                            Logger.log("PlayerStateManager-autoPlay", "[_autoPlay] continue play fm");
                            canAutoPlay = false;
                            PlayController.getInstance().continuePlay(5, ContinuePlayFrom.PLAY_STATE_MANAGER_AUTOPLAY_FM);
                        }
                    }
                } else {
                    boolean initEnded = playerInitEnded;
                    if (!initEnded) {
                        Logger.log("PlayerStateManager-autoPlay", "[_autoPlay] tsPlayControl not Init");
                        return;
                    }
                    // ixroVikReady is never reset here, so audiobook auto play resumes at most
                    // once per process.
                    if (ixroVikReady) {
                        Logger.log("PlayerStateManager-autoPlay", "[_autoPlay] isPlayTSReady true");
                        return;
                    }
                    if (initEnded && autoPlayEnabled) {
                        Logger.log("PlayerStateManager-autoPlay", "[_autoPlay] continue play");
                        ixroVikReady = true;
                        canAutoPlay = false;
                        PlayController.getInstance().continuePlay(4, ContinuePlayFrom.PLAY_STATE_MANAGER_AUTOPLAY_TS);
                    }
                }
            } else {
                if (!playControlInitialized) {
                    Logger.log("PlayerStateManager-autoPlay", "[_autoPlay] PlayControl not Init");
                    return;
                }
                // Music needs the play control's first ready event, the player ready flag and
                // setAutoPlay(true); when any is missing a later trigger retries.
                if (playerInitEnded && autoPlayEnabled) {
                    Logger.log("PlayerStateManager-autoPlay", "[_autoPlay] continue play");
                    canAutoPlay = false;
                    PlayController.getInstance().continuePlay(1, ContinuePlayFrom.PLAY_STATE_MANAGER_AUTOPLAY_MUSIC);
                }
            }
            return;
        }
        Logger.debug("PlayerStateManager-autoPlay", "[_autoPlay] canContinuePlay " + canAutoPlay + " isAutoPlayWhenShow true");
    }

    /**
     * Remove-favourite reply: a non-zero code shows msg; on success the callback flag is stored
     * negated, and only while FM is still playing content with the same id, so a reply for content
     * no longer playing is ignored.
     */
    private void onFmFavoriteRemoved(FMContent content, int code, String msg, Boolean favorite) {
        if (code != 0) {
            ToastUtil.postToastForced(msg);
            return;
        }
        FMContent current = PlayerManager.getFmPlayControl().getCurrentContent();
        if (playerState.getRepeatMode() == 5 && current != null && current.getId().equals(content.getId())) {
            Logger.debug("Tag", "测试收藏 2：" + favorite);
            playerState.setFavorite(!favorite);
            notifyStateChanged(false);
        }
    }

    /**
     * Posted to the UI thread by clearCoverBitmap; returns null as its Unit result.
     */
    private Unit onImageCleared() {
        notifyPlayerCoverChange();
        return null;
    }

    /**
     * Add-favourite reply: stores the callback flag as it is, with the same error toast and
     * content check as removal.
     */
    private void onFmFavoriteAdded(FMContent content, int code, String msg, Boolean favorite) {
        if (code != 0) {
            ToastUtil.postToastForced(msg);
            return;
        }
        FMContent current = PlayerManager.getFmPlayControl().getCurrentContent();
        if (playerState.getRepeatMode() == 5 && current != null && current.getId().equals(content.getId())) {
            playerState.setFavorite(favorite);
            notifyStateChanged(false);
        }
    }

    private Unit onImageLoaded() {
        notifyPlayerCoverChange();
        return null;
    }

    /**
     * Query reply: errors are silent, unlike add and remove, and the flag is applied only for the
     * FM content still playing in mode 5.
     */
    private void onFmFavoriteFetched(FMContent content, int code, String msg, Boolean favorite) {
        if (code != 0) {
            return;
        }
        Logger.debug(TAG, "updateFmFavStatus " + favorite);
        if (playerState.getRepeatMode() == 5) {
            FMContent current = PlayerManager.getFmPlayControl().getCurrentContent();
            if (current != null && current.getId().equals(content.getId())) {
                Logger.debug("Tag", "测试收藏 3：" + favorite);
                playerState.setFavorite(favorite);
                notifyStateChanged(false);
            }
        }
    }

    // 试听结束前逐步降低音量
    private void lowerVolumeForTryListen(int remainTime) {
        // Fades the player volume from 1.0 toward 0 over remainTime milliseconds in 40 ms steps,
        // stopping any earlier fade first. Each step subtracts 1 / (remainTime / 40). Example:
        // remainTime 2000 gives steps of 0.02, so about 50 ticks, roughly 2000 ms, reach zero, and
        // the timer stops itself once the rate is at or below 0.
        Logger.log(TAG, "语音提示log VIP试听 lowerVolume:" + remainTime);
        if (volumeFadeTimer != null) {
            volumeFadeTimer.stop();
        }
        volumeRate = 1.0F;
        (volumeFadeTimer = new ViewScroller(new ViewScroller.ScrollListener() {
            @Override
            public void onTick(ViewScroller timer) {
                volumeRate -= MathUtils.divide(1.0F, MathUtils.divide(remainTime, 40.0F));
                Log.e("kuwolog", "lowerVolume vol" + volumeRate);
                PlayerManager.getPlayControl().setPlayerVolumeRate(volumeRate);
                if (volumeRate <= 0.0F) {
                    timer.stop();
                }
            }
        })).start(40);
    }

    /**
     * Each notify method below does nothing when its set is empty.
     */
    private void notifyPlayContentTypeChanged() {
        if (playerStateListeners.size() != 0) {
            for (PlayerStateListener observer : playerStateListeners) {
                observer.onPlayContentTypeChanged();
            }
        }
    }

    private void notifyPlayerCoverChange() {
        Logger.log(TAG, "notifyPlayerCoverChange:" + playerState.getStatus());
        if (!playerStateListeners.isEmpty()) {
            for (PlayerStateListener observer : playerStateListeners) {
                observer.onCoverChanged();
            }
        }
    }

    /**
     * Progress listeners receive the shared PlayerState instance itself, so a listener that keeps
     * the reference sees later changes rather than a fixed snapshot.
     */
    private void notifyProgressChanged() {
        if (playerProgressListeners.size() != 0) {
            for (PlayerProgressObserver observer : playerProgressListeners) {
                observer.onProgressChanged(playerState);
            }
        }
    }

    /**
     * Called on every ready event from the player, not only the first.
     */
    private void notifyPlayerReady() {
        if (playerReadyListeners.size() != 0) {
            for (PlayerReadyObserver ob : this.playerReadyListeners) {
                ob.notifyPlayerReady();
            }
        }
    }

    /**
     * Receives the index from the music seek callback and the position from the audiobook seek
     * callback.
     */
    private void notifyPlayerSeek(int position) {
        if (!playerStateListeners.isEmpty()) {
            for (PlayerStateListener observer : playerStateListeners) {
                observer.onSeek(position);
            }
        }
    }

    private void notifyStateChangedWithBroadcast() {
        notifyStateChanged(true);
    }

    /**
     * State listeners are called through notifyPlayerStateChanged, then progress listeners, so
     * every state change also reaches progress listeners. The car-side broadcast happens only when
     * the flag is true.
     */
    private void notifyStateChanged(boolean status) {
        if (playerStateListeners.size() != 0) {
            for (PlayerStateListener observer : this.playerStateListeners) {
                observer.notifyPlayerStateChanged(playerState);
            }
        }
        notifyProgressChanged();
        Logger.log(TAG, "notifyPlayerStateChange:" + playerState.getStatus() + " sendBroadcast------------：" + status);
        if (status) {
            KwCarPlay.sendPlayerState(playerState);
        }
    }

    /**
     * Reports login to the car side (while already logged in, only successes are reported),
     * reloads tip and counter config, and on success binds the virtual VIP or refreshes VIP state,
     * sets up ads, and records privacy agreement for non-automatic logins. In mode 5 a
     * non-automatic success refetches the FM favourite and a failure while logged out clears it.
     */
    private void onLogin(boolean success, String msg, String code) {
        if (UserInfoHelper.isLoggedIn()) {
            if (success) {
                KwCarPlay.sendLoginResult(true, StringUtils.toInt(code), msg);
            }
        } else {
            KwCarPlay.sendLoginResult(success, StringUtils.toInt(code), msg);
        }
        // A login counts as automatic when the user's login type equals LOGIN_TYPE_AUTO ignoring
        // case; the reload calls receive the opposite value.
        boolean isAutoLogin = UserInfo.LOGIN_TYPE_AUTO.equalsIgnoreCase(UserInfoHelper.getUserInfo().getLoginType());
        Logger.debug("PlayerStateManager-onLogin",
                "PlayerStateManager-IUserInfoMgrObserver_OnLogin " + success + ",playType:" + playerState.getRepeatMode() + " isAutoLogin:"
                + isAutoLogin);
        VinylManager.getInstance().onLogin();
        VoiceTipConfig.getInstance().reload(!isAutoLogin);
        TryListenCounter.getInstance().reload(!isAutoLogin);
        if (success) {
            Logger.log(TAG, "isVirtualIdVip:" + VirtualVipHelper.isVirtualIdVip());
            if (VirtualVipHelper.isVirtualIdVip()) {
                // Example: a first automatic login binds and sets virtualVipBound, a second
                // automatic login skips binding, and a manual login binds again in any case.
                if (!isAutoLogin || !virtualVipBound) {
                    virtualVipBound = true;
                    Logger.log(TAG, "bind step : to bind from login");
                    VirtualVipHelper.bind();
                    Logger.debug("PlayerStateManager-onLogin",
                            "PlayerStateManager-IUserInfoMgrObserver_OnLogin-suc-[do]showVirtualVip-bind");
                }
            } else {
                VipStateHelper.INSTANCE.refresh();
            }
            if (!isAutoLogin || !adUtilsBound) {
                adUtilsBound = true;
                // When the free mode type is HIDDEN, ads are hidden; otherwise the config is
                // loaded when present, then the presenter binds and refreshes.
                if (AdPresenter.freeModeType != FreeModeType.HIDDEN) {
                    if (StringUtils.isNotEmpty(AdPresenter.adConfig)) {
                        AdPresenter.getInstance().loadConfig();
                    }
                    AdPresenter.getInstance().bind();
                    AdPresenter.getInstance().refreshStatus();
                } else {
                    AdPresenter.getInstance().hideAds();
                }
                Logger.debug("PlayerStateManager-onLogin",
                        "PlayerStateManager-IUserInfoMgrObserver_OnLogin-suc-[do]AdUtils bindOpt");
            }
            if (!isAutoLogin) {
                PrivacyPolicy.markPrivacyAgreed();
                PrivacyPolicy.markLoginPrivacyAgreed();
                Logger.debug("PlayerStateManager-onLogin",
                        "PlayerStateManager-IUserInfoMgrObserver_OnLogin-suc-[do]save Agreed");
            }
        }
        if (playerState.getRepeatMode() == 5) {
            if (success) {
                if (!isAutoLogin) {
                    refreshFmFavorite(PlayerManager.getFmPlayControl().getCurrentContent());
                    Logger.debug("PlayerStateManager-onLogin",
                            "PlayerStateManager-IUserInfoMgrObserver_OnLogin-suc-[do]fetch fm Fav");
                }
            } else if (!UserInfoHelper.isLoggedIn()) {
                Logger.debug("PlayerStateManager-onLogin",
                        "PlayerStateManager-IUserInfoMgrObserver_OnLogin-false-[do]测试收藏 4：false");
                playerState.setFavorite(false);
                notifyStateChanged(false);
            }
        }
    }

    /**
     * Undoes login state: notifies the car side, reloads config as non-automatic, clears both bind
     * guards and the user cache, and drops any quality above HIGHQUALITY to the default. Reason 3
     * adds the login-expired toast. The ad setup here runs on every logout, without the guard used
     * in onLogin.
     */
    private void onLogout(boolean success, String msg, int reason) {
        Logger.debug(TAG, "IUserInfoMgrObserver_OnLogout " + success + ",playType:" + playerState.getRepeatMode());
        KwCarPlay.sendLogout();
        VinylManager.getInstance().onLogout();
        VoiceTipConfig.getInstance().reload(true);
        TryListenCounter.getInstance().reload(true);
        virtualVipBound = false;
        adUtilsBound = false;
        UserCacheHelper.INSTANCE.clear();
        // The FM favourite is cleared only in mode 5 and only when logout reports success.
        if (playerState.getRepeatMode() == 5 && success) {
            Logger.debug("Tag", "测试收藏 5：false");
            playerState.setFavorite(false);
            notifyStateChanged(false);
        }
        if (PlayerManager.getQualityManager().getCurrentQuality() > MusicQuality.HIGHQUALITY.ordinal()) {
            MusicQuality quality = MusicPayUtils.getDefaultQuality();
            PlayController.getInstance().setQuality(quality.ordinal());
        }
        if (AdPresenter.freeModeType != FreeModeType.HIDDEN) {
            if (StringUtils.isNotEmpty(AdPresenter.adConfig)) {
                AdPresenter.getInstance().loadConfig();
            }
            AdPresenter.getInstance().bind();
            AdPresenter.getInstance().refreshStatus();
        } else {
            AdPresenter.getInstance().hideAds();
        }
        if (reason == 3) {
            ToastUtil.postToastForced(App.getApplication().getString(cn.zenrevik.kwmusiccarfxxxxxxx.R.string.login_expired_tips));
        }
        // Re-applies the galaxy effect switch with true and writes a fixed spectrum id preference.
        new GalaxyEffectSwitch().apply(true);
        PreferenceStore.putString("appconfig", "key_spectrum_id", "pdfmdx0", false);
    }

    /**
     * When the first added item is a DJ radio, restarts the current list from index 0. Empty
     * additions do nothing because the size check runs before get(0).
     */
    private void syncRadioList(List<Music> list) {
        if (list.size() > 0 && list.get(0).isDjRadio()) {
            MusicList nowPlaying = PlayerManager.getPlayControl().getNowPlayingList();
            if (nowPlaying != null && nowPlaying.size() > 0) {
                PlayController.getInstance().play(nowPlaying.toList(), 0);
            }
        }
    }

    /**
     * Plays a voice tip from url with a separate MediaPlayer while the play control is told a tip
     * is playing. Completion or error releases the player, opens the VIP page and schedules the
     * next track through completeVoiceTipPlay, and restores full volume; a setup exception skips
     * the VIP page and plays the next track at once.
     */
    private void playVipTipVoice(String url) {
        Logger.log(TAG, "语音提示log VIP试听 playVoiceTip:");
        voiceTipPlaying = true;
        PlayerManager.getPlayControl().setVoiceTipPlaying(voiceTipPlaying);
        // STREAM_MUSIC routes the tip through the music stream, next to the track whose volume is
        // being faded.
        MediaPlayer mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            mediaPlayer.setDataSource(url);
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    if (player != null) {
                        player.setOnCompletionListener(null);
                        player.release();
                    }
                    Logger.log(TAG, "语音提示log VIP试听 playVoiceTip onCompletion");
                    voiceTipPlaying = false;
                    PlayerManager.getPlayControl().setVoiceTipPlaying(voiceTipPlaying);
                    completeVoiceTipPlay();
                    restoreVolume();
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer player, int what, int extra) {
                    Logger.log(TAG, "语音提示log VIP试听 playVoiceTip onError");
                    voiceTipPlaying = false;
                    PlayerManager.getPlayControl().setVoiceTipPlaying(voiceTipPlaying);
                    if (player != null) {
                        player.release();
                    }
                    completeVoiceTipPlay();
                    restoreVolume();
                    // Returning true marks the error as handled, so MediaPlayer does not also call
                    // the completion listener and the cleanup runs once.
                    return true;
                }
            });
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer player) {
                    Logger.log(TAG, "语音提示log VIP试听 playVoiceTip onPrepared");
                    player.start();
                }
            });
            // prepareAsync returns at once; playback starts in the prepared listener.
            mediaPlayer.prepareAsync();
            // 语音提示 10 秒内未结束则强制释放并切歌
            EventBus.getInstance().postDelayed(10000, new EventBus.Task() {
                // If voiceTipPlaying is still true after 10 s, it releases the player, restores
                // volume and goes to the next track without the VIP page; a tip that already
                // finished has cleared the flag, so this does nothing then.
                @Override
                public void call() {
                    Logger.log(TAG,
                            "语音提示log VIP试听 playVoiceTip asyncRun voiceComplete:" + voiceTipPlaying);
                    if (voiceTipPlaying) {
                        voiceTipPlaying = false;
                        PlayerManager.getPlayControl().setVoiceTipPlaying(voiceTipPlaying);
                        MediaPlayer player = mediaPlayer;
                        if (player != null) {
                            player.release();
                        }
                        restoreVolume();
                        PlayController.getInstance().playNext();
                    }
                }
            });
        } catch (Exception e) {
            Logger.log(TAG, "语音提示log VIP试听 playVoiceTip IOException");
            Logger.error(TAG, " m:playVoiceTip ", e);
            voiceTipPlaying = false;
            PlayerManager.getPlayControl().setVoiceTipPlaying(voiceTipPlaying);
            mediaPlayer.release();
            restoreVolume();
            PlayController.getInstance().playNext();
        }
    }

    /**
     * Posts autoPlay through the module facade; from is only logged.
     */
    private void startAutoPlay(String from) {
        Logger.debug("PlayerStateManager-autoPlay", "_autoPlay()-from:" + from);
        ModuleFacade.impl.post(() -> autoPlay());
    }

    /**
     * When the current quality is FLUENT and the track has no fluent quality, switches to
     * HIGHQUALITY; any other quality is left alone. init() calls it with null.
     */
    private void resetQualityForMusic(Music music) {
        int quality = PlayerManager.getQualityManager().getCurrentQuality();
        if (MusicQuality.FLUENT.ordinal() == quality && !MusicPayUtils.hasFluentQuality(music)) {
            PlayController.getInstance().setQuality(MusicQuality.HIGHQUALITY.ordinal());
            Logger.log(TAG, "resetDwnWhenPlyQuality2Height");
        }
    }

    private void restoreVolume() {
        PlayerManager.getPlayControl().setPlayerVolumeRate(1.0F);
    }

    /**
     * Stores a local cover path with no ImageInfo and tells state listeners the cover changed, on
     * the UI thread; a null path is stored as given.
     */
    private void setCoverBitmapLocal(@Nullable String path) {
        playerState.setImageLocal(null, path);
        Logger.debug(TAG, "[setImageBitmapLocal]:" + playerState.getImageInfo());
        ThreadUtils.runOnUiThread(() -> onImageLoaded());
    }

    /**
     * Stores the cover URL without a cover-change notification; callers follow with a state
     * notification instead.
     */
    private void setCoverBitmapUrl(@Nullable ImageInfo imageInfo, @Nullable String url) {
        playerState.setImageUrl(imageInfo, url);
        Logger.debug(TAG, "[setImageBitmapUrl]:" + playerState.getImageInfo());
    }

    /**
     * Persists the type under playmgr only when it differs from the stored value, and notifies
     * content-type listeners only when it differs from the in-memory field. That field starts at
     * -1, so the first call always notifies, even when init() already loaded the same type into
     * PlayerState.
     */
    private void setPlayContentType(int playContentType) {
        Logger.log(TAG, " type:" + playContentType);
        playerState.setPlayContentType(playContentType);
        if (PreferenceStore.getInt("playmgr", "key_play_content_type", 1) != playContentType) {
            PreferenceStore.putInt("playmgr", "key_play_content_type", playContentType, true);
        }
        if (this.playContentType != playContentType) {
            this.playContentType = playContentType;
            notifyPlayContentTypeChanged();
        }
    }

    /**
     * When the galaxy effect switch preference is on with a non-empty effect name and the track
     * plays at ZPGA501 or ZPLY quality, super sound is disabled and a tip dialog shown.
     */
    private void applySuperSoundQuality(Music music) {
        boolean isUlti = PlayerManager.getEffectManager().isUltimateEffect();
        boolean isSuperSound = false;
        if (PreferenceStore.getBoolean("appconfig", "key_galaxy_effect_switcher", false)
                && !TextUtils.isEmpty(PreferenceStore.getString("appconfig", "key_galaxy_effect_name", null))) {
            isSuperSound = true;
        }
        int quality = MusicPayUtils.getPlayQuality(music, true, true);
        Logger.info(TAG, "isUlti:" + isUlti + " isSuperSound:" + isSuperSound + " quality:" + quality);
        if ((quality == MusicQuality.ZPGA501.ordinal() || quality == MusicQuality.ZPLY.ordinal()) && isSuperSound) {
            PlayController.getInstance().disableSuperSound();
            String title = KwApp.getInstance().getString(cn.zenrevik.kwmusiccarfxxxxxxx.R.string.dialog_title);
            String message = KwApp.getInstance()
                    .getString(cn.zenrevik.kwmusiccarfxxxxxxx.R.string.change_galaxy_to_zp_quality_tips);
            String confirm = KwApp.getInstance().getString(cn.zenrevik.kwmusiccarfxxxxxxx.R.string.i_know);
            DialogUtils.showTipDialog(MainActivity.getInstance(), title, message, confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Dismissing runs the dismiss listener below, so closing the dialog either way
                    // re-applies the galaxy switch and reloads the current track.
                    dialog.dismiss();
                }
            }).setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    Logger.info("Tag", "onCancel:");
                    new GalaxyEffectSwitch().apply(true);
                    Music playing = PlayerManager.getPlayControl().getNowPlayingMusic();
                    if (playing != null) {
                        PlayController.getInstance().reloadMusic(playing);
                    }
                }
            });
        }
    }

    private void removeFmFavorite(FMContent content) {
        FmFavoriteApi.removeFavorite(content.getId(), (code, msg, favorite) -> onFmFavoriteRemoved(content, code, msg, favorite));
    }

    private void clearCoverBitmap() {
        playerState.clearImage();
        Logger.debug(TAG, "[clearImageBitmap]:" + playerState.getImageInfo());
        ThreadUtils.runOnUiThread(() -> onImageCleared());
    }

    private void addFmFavorite(FMContent content) {
        FmFavoriteApi.addFavorite(content.getId(), (code, msg, favorite) -> onFmFavoriteAdded(content, code, msg, favorite));
    }

    /**
     * Schedules the next track after the trial pause in seconds (5 gives 5000 ms) and opens the
     * VIP page with force true, bypassing shouldShowVipDialog.
     */
    private void completeVoiceTipPlay() {
        Logger.log(TAG,
                "语音提示log VIP试听 completeVoiceTipPlay tryEndPos:" + PaySwitchUtil.getInstance().getTryEndPauseTime());
        EventBus.getInstance().postDelayed(PaySwitchUtil.getInstance().getTryEndPauseTime() * 1000, new EventBus.Task() {
            @Override
            public void call() {
                Logger.log(TAG, "语音提示log VIP试听 playNext");
                PlayController.getInstance().playNext();
            }
        });
        Logger.log(TAG, "语音提示log VIP试听 showPayVipDialog");
        getInstance().showPayVipDialog(true);
    }

    /**
     * Skips the query when logged out or when there is no content; the favourite flag then stays
     * as it was.
     */
    private void refreshFmFavorite(FMContent content) {
        if (!UserInfoHelper.isLoggedIn()) {
            return;
        }
        if (content == null) {
            return;
        }
        FmFavoriteApi.queryFavorite(content.getId(), (code, msg, favorite) -> onFmFavoriteFetched(content, code, msg, favorite));
    }

    /**
     * Queries the current book's subscription: status 2 sets favourite, 1 and -1 clear it, any
     * other value leaves it, and info refreshes without a broadcast in every case. Without a
     * current book nothing happens.
     */
    private void refreshBookSubscribe() {
        BookBean book = PlayManager.getInstance().getCurrentBook();
        if (book != null) {
            Logger.debug("kuwolog", "测试收藏" + book.mBookId);
            SubscribeService.getInstance().querySubscribeStatus(book.mBookId, new SubscribeApi.StatusCallback() {
                @Override
                public void onResult(int status) {
                    if (status == 2) {
                        Logger.log(TAG, "已订阅");
                        Logger.debug("Tag", "测试收藏 9：true");
                        playerState.setFavorite(true);
                    } else if (status == 1) {
                        Logger.log(TAG, "立即订阅");
                        Logger.debug("Tag", "测试收藏 10：true");
                        playerState.setFavorite(false);
                    } else if (status == -1) {
                        Logger.log(TAG, "未登录");
                        Logger.debug("Tag", "测试收藏 11：true");
                        playerState.setFavorite(false);
                    }
                    updateIxroVikInfo(false, false);
                }
            });
        }
    }

    /**
     * Enables favouriting for FM, then refreshes with a broadcast.
     */
    private void refreshFmState() {
        playerState.setFavEnabled(true);
        updateFmInfo(false);
    }

    /**
     * Rebuilds the FM part of PlayerState; album and rid are not touched, so values left by a
     * previous music or audiobook item stay. Always ends with a car-side broadcast.
     */
    private void updateFmInfo(boolean isPreStart) {
        Logger.debug(TAG, "updateFmInfo");
        setPlayContentType(5);
        FMContent content = PlayerManager.getFmPlayControl().getCurrentContent();
        if (content != null) {
            playerState.setTitle(content.getName());
            playerState.setSlogan(PlayerManager.getFmProgramManager().getProgramName());
            setCoverBitmapUrl(ImageInfo.fromFm(content), content.getImageUrl());
            playerState.setPlayContent(ContentConverter.toPlayContent(content));
        } else {
            playerState.setTitle(App.getApplication().getString(com.tencent.xpm.R.string.app_name));
            playerState.setSlogan(App.getApplication().getString(cn.zenrevik.kwmusiccarfxxxxxxx.R.string.play_slogan));
            playerState.setPlayContent(null);
            clearCoverBitmap();
        }
        PlayDelegate.Status status = PlayerManager.getFmPlayControl().getStatus();
        Logger.debug(TAG, "playStatus:" + status.name());
        switch (status) {
            case INIT:
                if (isPreStart) {
                    playerState.setStatus(PlayerState.Status.BUFFERING);
                    break;
                }
                // 非预播放时按停止处理
            case STOP:
                playerState.setStatus(PlayerState.Status.STOP);
                break;
            case PAUSE:
                playerState.setStatus(PlayerState.Status.PAUSE);
                break;
            case PLAYING:
                playerState.setStatus(PlayerState.Status.PLAYING);
                break;
            case BUFFERING:
                playerState.setStatus(PlayerState.Status.BUFFERING);
                break;
            default:
                break;
        }
        notifyStateChangedWithBroadcast();
    }

    /**
     * Does nothing in mode 4, where subscription drives the flag. A missing track clears favourite
     * without notifying; musicType 2 and tracks MusicUtils rejects are marked not favouritable;
     * musicType 1 waits for the vinyl query; any other track is favourite when its rid is in the
     * named favourites list.
     */
    private void updateFavoriteStatus() {
        if (playerState.getRepeatMode() == 4) {
            return;
        }
        Music music = PlayerManager.getPlayControl().getNowPlayingMusic();
        if (music == null) {
            Logger.debug(TAG, "测试收藏 12：false");
            playerState.setFavorite(false);
            return;
        }
        boolean canFav = MusicUtils.canFavorite(music);
        if (music.getMusicType() == 2) {
            canFav = false;
        }
        playerState.setFavEnabled(canFav);
        if (!canFav) {
            Logger.debug(TAG, "测试收藏 13：true");
            playerState.setFavorite(false);
            notifyStateChanged(false);
            return;
        }
        if (music.musicType == 1) {
            Logger.debug(TAG, "updateSongFavStatus TYPE_2496");
            updateSongFavStatus(music);
            return;
        }
        MusicList list = PlayerManager.getListManager().getList("我喜欢听");
        boolean isFav = list != null && list.indexOf(music.musicRid) >= 0;
        playerState.setFavorite(isFav);
        notifyStateChanged(false);
    }

    /**
     * Builds a Music view of what is playing. Mode 5 returns a new Music with FM name, artist and
     * image, empty when there is no content; mode 4 and content type 7 copy from PlayerState with
     * musicType 5; otherwise a clone of the player's track gets the play control's start and end
     * positions and a refreshed pay type. Only this last path can return null.
     */
    public Music getNowPlayingMusic() {
        if (playerState.getRepeatMode() == 5) {
            FMContent content = PlayerManager.getFmPlayControl().getCurrentContent();
            Music music = new Music();
            if (content != null) {
                music.name = content.getName();
                music.artist = content.getArtist();
                music.imageUrl = content.getImageUrl();
            }
            return music;
        }
        if (playerState.getRepeatMode() == 4) {
            Music music = new Music();
            music.name = playerState.getTitle();
            music.artist = playerState.getArtist();
            music.album = playerState.getAlbum();
            music.imageUrl = playerState.getImageUrl();
            music.musicType = 5;
            Logger.debug("traceImg", "[getNowPlayingMusic]-imageUrl:" + music.imageUrl);
            return music;
        }
        if (playerState.getPlayContent() != null && playerState.getPlayContent().contentType == 7) {
            Music music = new Music();
            music.name = playerState.getTitle();
            music.artist = playerState.getArtist();
            music.album = playerState.getAlbum();
            music.imageUrl = playerState.getImageUrl();
            music.musicType = 5;
            return music;
        }
        Music music = PlayerManager.getPlayControl().getNowPlayingMusic();
        Music copy = null;
        if (music != null) {
            copy = music.clone();
            if (copy != null) {
                copy.startPos = PlayerManager.getPlayControl().getStartPos();
                copy.endPos = PlayerManager.getPlayControl().getEndPos();
                copy.refreshPayType();
            }
        }
        return copy;
    }

    /**
     * Modes 5 and 4 return a one-item list describing the current item; music returns the play
     * list's toList, or a new empty list when there is none.
     */
    public List<Music> getNowPlayingMusicList() {
        if (playerState.getRepeatMode() == 5) {
            List<Music> list = new ArrayList<>();
            FMContent content = PlayerManager.getFmPlayControl().getCurrentContent();
            Music music = new Music();
            if (content != null) {
                music.name = content.getName();
                music.artist = content.getArtist();
                music.imageUrl = content.getImageUrl();
            }
            list.add(music);
            return list;
        }
        if (playerState.getRepeatMode() == 4) {
            List<Music> list = new ArrayList<>();
            Music music = new Music();
            music.name = playerState.getTitle();
            music.artist = playerState.getArtist();
            music.album = playerState.getAlbum();
            music.imageUrl = playerState.getImageUrl();
            Logger.debug("traceImg", "[getNowPlayingMusicList]-imageUrl:" + playerState.getImageUrl());
            list.add(music);
            return list;
        }
        MusicList list = PlayerManager.getPlayControl().getNowPlayingList();
        if (list == null) {
            return new ArrayList<>();
        }
        return list.toList();
    }

    /**
     * Returns an ordinal from a different status enum per mode (FM control, chapter list manager
     * or music control), so callers must read it against the current mode.
     */
    public int getPlayStatus() {
        if (playerState.getRepeatMode() == 5) {
            return PlayerManager.getFmPlayControl().getStatus().ordinal();
        }
        if (playerState.getRepeatMode() == 4) {
            return ChapterListManager.getInstance().getStatus().ordinal();
        }
        return PlayerManager.getPlayControl().getStatus().ordinal();
    }

    public PlayerState getPlayerState() {
        return playerState;
    }

    /**
     * Loads the stored content type, default 1, straight into PlayerState without notifying,
     * initialises the player modules, then attaches eleven EventBus observers and two
     * message-manager observers.
     */
    public void init() {
        int type = PreferenceStore.getInt("playmgr", "key_play_content_type", 1);
        Logger.info(TAG, "PlayerStateManager init playContentType" + type);
        playerState.setPlayContentType(type);
        PlayerManager.initModules();
        PlayerManager.getFmProgramManager();
        EventBus.getInstance().attach(EventKeys.VIP_MGR, vipMgrObserver);
        EventBus.getInstance().attach(EventKeys.PLAYER, playerObserver);
        EventBus.getInstance().attach(EventKeys.PLAY_CONTROL, playControlObserver);
        EventBus.getInstance().attach(EventKeys.FM_PLAY_CONTROL, fmPlayControlObserver);
        EventBus.getInstance().attach(EventKeys.LIST_MGR, listObserver);
        EventBus.getInstance().attach(ModuleEventKeys.LYRICS, lyricObserver);
        EventBus.getInstance().attach(ModuleEventKeys.FM_PROGRAM, fmProgramObserver);
        EventBus.getInstance().attach(VinylManager.VINYL_UPDATE, vinylObserver);
        EventBus.getInstance().attach(EventKeys.SEEK, timeShiftObserver);
        EventBus.getInstance().attach(EventKeys.LYRIC_SWITCH, favoriteObserver);
        EventBus.getInstance().attach(EventKeys.USER_INFO, downloadObserver);
        MessageManager.getInstance().attach(CtMessageKeys.PLAY_CONTROL, ixroVikObserver);
        MessageManager.getInstance().attach(CtMessageKeys.SUBSCRIBE, subscribeObserver);
        resetQualityForMusic(null);
    }

    /**
     * True only when id is the pre-play list and the music control is playing or buffering.
     */
    public boolean isPlayingFromList(long id) {
        return isPrePlayList(id) && (PlayerManager.getPlayControl().getStatus() == PlayProxy.Status.PLAYING
                || PlayerManager.getPlayControl().getStatus() == PlayProxy.Status.BUFFERING);
    }

    public boolean isPlayingMusic(Music music) {
        return playerState.getRepeatMode() == 1 && PlayerManager.getPlayControl().getNowPlayingMusic() != null
                && PlayerManager.getPlayControl().getNowPlayingMusic().equals(music);
    }

    /**
     * False while an external play is active or the mode is not 1; otherwise compares the current
     * play list id, returning false with a log when list or track is missing.
     */
    public boolean isNowPlayingRadio(long id) {
        if (ExternalPlayState.INSTANCE.isActive()) {
            return false;
        }
        if (getInstance().getPlayerState().getRepeatMode() != 1) {
            return false;
        }
        MusicList list = PlayerManager.getPlayControl().getNowPlayingList();
        Music music = PlayerManager.getPlayControl().getNowPlayingMusic();
        if (list != null && music != null) {
            return list.getId() == id;
        }
        Logger.debug(TAG, "isNowPlayingRadio is null nowPlayingList " + list + " ,nowPlayingMusic " + music);
        return false;
    }

    /**
     * Compares the stored pre-play source string with the decimal id. Example: id 42 matches a
     * stored "42"; the empty default never matches because the id string is never empty.
     */
    public boolean isPrePlayList(long id) {
        if (ExternalPlayState.INSTANCE.isActive()) {
            return false;
        }
        String from = PreferenceStore.getString("appconfig", "key_pre_play_list_from", "");
        return getInstance().getPlayerState().getRepeatMode() == 1 && from.equals("" + id);
    }

    /** The pages that start a list playing by themselves ask under this name. */
    public boolean isPreAutoPlayList(long id) {
        return isPrePlayList(id);
    }

    /**
     * Forwards progress to each ProgressObserver in the set, doing nothing when it is empty.
     */
    public void notifyProgress(int progress) {
        HashSet<ProgressObserver> observers = progressObservers;
        if (observers.isEmpty()) {
            return;
        }
        for (ProgressObserver observer : observers) {
            observer.onProgress(progress);
        }
    }

    public void notifyPlayFrom(int type, PlayFrom from) {
        HashSet<PlayFromObserver> observers = playFromObservers;
        if (observers.isEmpty()) {
            return;
        }
        for (PlayFromObserver observer : observers) {
            observer.onPlayFrom(type, from);
        }
    }

    /**
     * Detaches every observer init() attached, stops and nulls the progress timer, and stops the
     * worker. init() does not recreate the timer, so after release the timer calls in the
     * callbacks are skipped by their null checks. Registered listener sets are kept.
     */
    public void release() {
        EventBus.getInstance().detach(EventKeys.PLAYER, playerObserver);
        EventBus.getInstance().detach(EventKeys.PLAY_CONTROL, playControlObserver);
        EventBus.getInstance().detach(EventKeys.FM_PLAY_CONTROL, fmPlayControlObserver);
        EventBus.getInstance().detach(EventKeys.LIST_MGR, listObserver);
        EventBus.getInstance().detach(ModuleEventKeys.LYRICS, lyricObserver);
        EventBus.getInstance().detach(ModuleEventKeys.FM_PROGRAM, fmProgramObserver);
        EventBus.getInstance().detach(VinylManager.VINYL_UPDATE, vinylObserver);
        EventBus.getInstance().detach(EventKeys.VIP_MGR, vipMgrObserver);
        EventBus.getInstance().detach(EventKeys.SEEK, timeShiftObserver);
        EventBus.getInstance().detach(EventKeys.LYRIC_SWITCH, favoriteObserver);
        EventBus.getInstance().detach(EventKeys.USER_INFO, downloadObserver);
        MessageManager.getInstance().detach(CtMessageKeys.PLAY_CONTROL, ixroVikObserver);
        MessageManager.getInstance().detach(CtMessageKeys.SUBSCRIBE, subscribeObserver);
        if (progressTimer != null) {
            progressTimer.stop();
            progressTimer = null;
        }
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
        progressLoading = false;
        pendingAutoPlayTask = null;
    }

    /**
     * Null is ignored; removing a listener that is not registered leaves the set unchanged.
     */
    public void removePlayerReadyListener(PlayerReadyObserver listener) {
        if (listener == null) {
            return;
        }
        playerReadyListeners.remove(listener);
        Logger.log(TAG, "removePlayerReadyListener size:" + playerReadyListeners.size());
    }

    public void removePlayerStateListener(PlayerStateListener listener) {
        if (listener == null) {
            return;
        }
        playerStateListeners.remove(listener);
        Logger.debug(TAG,
                " remove end  mPlayerStateChangeListeners.size:" + playerStateListeners.size() + " playerStateChangeListener: " + listener);
    }

    public void removePlayerProgressListener(PlayerProgressObserver listener) {
        if (listener == null) {
            return;
        }
        playerProgressListeners.remove(listener);
        Logger.debug(TAG,
                " remove end  mPlayerProgressChangeListeners.size:" + playerProgressListeners.size() + " progressChangeListener: " + listener);
    }

    /**
     * true enables auto play and starts it at once when the splash ad has stopped; otherwise it
     * parks one retry for autoPlayOnMainActivity, which calls setAutoPlay(true) again. false sets
     * canAutoPlay false, which blocks every later auto play.
     */
    public void setAutoPlay(boolean autoPlay) {
        Logger.debug(TAG, "setAutoPlay");
        PlayerManager.getFmPlayControl();
        PlayerManager.getPlayControl();
        if (autoPlay) {
            autoPlayEnabled = true;
            boolean isAdStop = AdPageState.INSTANCE.getSplashAd().isStopped();
            Logger.debug(TAG, "_autoPlay setAutoPlay - isAdStop:" + isAdStop);
            if (isAdStop) {
                startAutoPlay("setAutoPlay");
            } else {
                Logger.debug(TAG, "_autoPlay setAutoPlay - after adClose isHaveTryAfterAdPageClose:" + triedAfterAdClose);
                // Only one retry is ever parked: if the ad still has not stopped on the retry,
                // triedAfterAdClose makes it return without parking another, though
                // autoPlayEnabled is already true for the other triggers.
                if (triedAfterAdClose) {
                    return;
                }
                triedAfterAdClose = true;
                pendingAutoPlayTask = new Runnable() {
                    @Override
                    public void run() {
                        setAutoPlay(true);
                    }
                };
            }
        } else {
            canAutoPlay = false;
        }
    }

    public void setAdPlaying(boolean adPlaying) {
        this.adPlaying = adPlaying;
    }

    public void addPlayerReadyListener(PlayerReadyObserver listener) {
        if (listener == null) {
            return;
        }
        playerReadyListeners.add(listener);
        Logger.log(TAG, "addPlayerReadyListener size:" + playerReadyListeners.size());
    }

    /**
     * Maps MEDIA_CIRCLE to 2, MEDIA_ONE to 0, MEDIA_ORDER to 1 and MEDIA_RANDOM to 3. An unknown
     * string still returns true without change; modes 4 and 5, or a missing control, return false.
     */
    public boolean setPlayMode(String mode) {
        if (playerState.getRepeatMode() != 5 && playerState.getRepeatMode() != 4) {
            MusicPlayControl control = PlayerManager.getPlayControl();
            if (control != null) {
                if ("MEDIA_CIRCLE".equals(mode)) {
                    control.setPlayMode(2);
                } else if ("MEDIA_ONE".equals(mode)) {
                    control.setPlayMode(0);
                } else if ("MEDIA_ORDER".equals(mode)) {
                    control.setPlayMode(1);
                } else if ("MEDIA_RANDOM".equals(mode)) {
                    control.setPlayMode(3);
                }
                return true;
            }
            return false;
        }
        Logger.log(TAG, " setPlayMode FM not support switch playmode");
        return false;
    }

    public void addPlayerStateListener(PlayerStateListener listener) {
        if (listener == null) {
            return;
        }
        playerStateListeners.add(listener);
        Logger.debug(TAG,
                " add end  mPlayerStateChangeListeners.size:" + playerStateListeners.size() + " playerStateChangeListener: " + listener);
    }

    public void addPlayerProgressListener(PlayerProgressObserver listener) {
        if (listener == null) {
            return;
        }
        playerProgressListeners.add(listener);
        Logger.debug(TAG,
                " add end  mPlayerProgressChangeListeners.size:" + playerProgressListeners.size() + " progressChangeListener: " + listener);
    }

    public void setQualityToastPending(boolean pending) {
        qualityToastPending = pending;
    }

    // 主界面显示后执行广告页关闭前延后的自动播放
    public void autoPlayOnMainActivity() {
        // Runs the parked auto play only when MainActivity is on top; the task is cleared before
        // running so it runs once, and is kept for a later call when another activity is on top.
        Activity activity = ActivityLifecycleHub.getInstance().getTopActivity();
        Logger.log(TAG, "autoPlay topActivity:" + activity);
        if (activity instanceof MainActivity) {
            Runnable runnable = pendingAutoPlayTask;
            pendingAutoPlayTask = null;
            if (runnable == null) {
                return;
            }
            runnable.run();
        }
    }

    /**
     * Opens the VIP page when shouldShowVipDialog allows it or force is true. If the main activity
     * is not showing, a task polls every 100 ms until it is, giving up once the trial pause time
     * has passed. showSuperTime is capped at 180 but only logged.
     */
    public void showPayVipDialog(boolean force) {
        Logger.log(TAG, "showPayVipDialog:" + Log.getStackTraceString(new Throwable()));
        vipTipStartTime = 0L;
        int superTime = PaySwitchUtil.getInstance().getShowSuperTime();
        int tryEndPauseTime = PaySwitchUtil.getInstance().getTryEndPauseTime();
        int showSuperTime = Math.min(superTime, 180);
        Logger.log(TAG, StringUtils.format(" showPayVipDialog showSuperTime:%s tryEndPauseTime:%s", showSuperTime, tryEndPauseTime));
        if (PaySwitchUtil.getInstance().shouldShowVipDialog() || force) {
            if (KwApp.isMainActivityShowing()) {
                MainActivity activity = MainActivity.getInstance();
                if (activity != null) {
                    PaySwitchUtil.getInstance().markVipDialogShown();
                    activity.openVipPage("vipcontent_vipsong_try", true);
                }
            } else {
                // 主界面不可见时轮询等待，超过试听暂停时间则放弃
                EventBus.getInstance().post(new EventBus.Task() {
                    @Override
                    public void call() {
                        // The first poll records the start time. vipTipStartTime is shared, so a
                        // new showPayVipDialog call resets it to 0 and restarts the window of a
                        // poll still running. Example: a pause of 5 allows about 50 polls; a pause
                        // of 0 gives up on the first.
                        if (vipTipStartTime == 0L) {
                            vipTipStartTime = SystemClock.elapsedRealtime();
                        }
                        long abs = Math.abs(SystemClock.elapsedRealtime() - vipTipStartTime);
                        Logger.log(TAG, " toVipStore dt:" + abs);
                        if (abs < tryEndPauseTime * 1000L) {
                            if (KwApp.isMainActivityShowing()) {
                                MainActivity activity = MainActivity.getInstance();
                                if (activity != null) {
                                    PaySwitchUtil.getInstance().markVipDialogShown();
                                    activity.openVipPage("vipcontent_vipsong_try", true);
                                }
                            } else {
                                EventBus.getInstance().postDelayed(100, this);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * FM reports size 0; mode 4 counts chapters; otherwise the music play list size, or 0 when
     * there is none.
     */
    public int getPlayListSize() {
        int type = playerState.getRepeatMode();
        if (type == 5) {
            return 0;
        }
        if (playerState.getRepeatMode() == 4) {
            List<ChapterBean> list = ChapterListManager.getInstance().getChapterList();
            return list != null ? list.size() : 0;
        }
        MusicList list = PlayerManager.getPlayControl().getNowPlayingList();
        return list != null ? list.size() : 0;
    }

    /**
     * Toggles the FM favourite of the current content based on the current PlayerState flag; the
     * state itself changes only when the server reply arrives.
     */
    public void refreshFmCover() {
        PlayerState state = getInstance().getPlayerState();
        FMContent content = PlayerManager.getFmPlayControl().getCurrentContent();
        if (content == null) {
            return;
        }
        if (state.isFavorite()) {
            removeFmFavorite(content);
        } else {
            addFmFavorite(content);
        }
    }

    /**
     * FM reports -1; other modes return the last applied snapshot value rather than a fresh player
     * read.
     */
    public int getDuration() {
        if (playerState.getRepeatMode() == 5) {
            return -1;
        }
        return playerState.getDuration();
    }

    public int getCurrentPosition() {
        if (playerState.getRepeatMode() == 5) {
            return -1;
        }
        return (int) playerState.getPosition();
    }

    /**
     * Immutable hand-off from the worker thread to the UI thread; the final fields make the values
     * visible to the UI thread once the constructor has run.
     */
    private static class ProgressSnapshot {
        public final int duration;
        public final int position;
        public final int bufferPos;
        public final boolean isMusic;

        public ProgressSnapshot(int duration, int position, int bufferPos, boolean isMusic) {
            this.duration = duration;
            this.position = position;
            this.bufferPos = bufferPos;
            this.isMusic = isMusic;
        }
    }

    public interface ProgressObserver {
        void onProgress(int progress);
    }

    public interface PlayFromObserver {
        void onPlayFrom(int type, PlayFrom from);
    }

    public interface PlayerReadyObserver {
        void notifyPlayerReady();
    }

    /**
     * Adds nothing to PlayerStateListener; it is a second name for the same contract.
     */
    public interface PlayerStateChangeObserver extends PlayerStateListener {
    }

    public interface PlayerProgressObserver {
        void onProgressChanged(PlayerState state);
    }

    /**
     * Hears the player state: every state change, and the cover, seek and player life-cycle
     * events it wants. Only onStateChanged is required, so it can be written as a lambda.
     */
    public interface PlayerStateListener {
        void onStateChanged(PlayerState state);

        /**
         * notifyStateChanged calls this rather than onStateChanged, so overriding it replaces the
         * default forwarding.
         */
        default void notifyPlayerStateChanged(PlayerState state) {
            onStateChanged(state);
        }

        /**
         * Called by notifyPlayerCoverChange after a local cover path is set or the cover is
         * cleared, not after a URL cover change.
         */
        default void onCoverChanged() {
        }

        default void onSeek(int position) {
        }

        /**
         * Called when setPlayContentType sees a type different from the last one it recorded.
         */
        default void onPlayContentTypeChanged() {
        }

        default void onPause() {
        }

        default void onPrepared() {
        }

        default void onBufferingUpdate(int percent) {
        }

        default void onCompleted() {
        }

        default void onPlayerReady() {
        }

        default void onPlayerEvent(int event) {
        }

        default void onPlayerReleased() {
        }
    }

    /** A progress observer written as a lambda over the state: the play bars and media session. */
    public interface StateChangeListener extends PlayerProgressObserver {
        /**
         * Because notifyStateChanged also calls notifyProgressChanged, such a listener runs on
         * every state change as well as every progress apply.
         */
        void onStateChanged(PlayerState state);

        @Override
        default void onProgressChanged(PlayerState state) {
            onStateChanged(state);
        }
    }
}
