/*
 * Sends every play, pause, next, previous, resume and stop request from the app to one of three
 * players, and tracks Android audio focus for all of them. The player is picked by the repeat mode
 * in the shared PlayerState: mode 1 goes to PlayerInfo, mode 4 to PlayManager and mode 5 to the
 * FmPlayer delegate. Most public play methods first check AdStatus, then pass a private worker to
 * runAfterFocus, which asks for focus and runs the worker only when focus is granted. The worker
 * stops the other players, sets the repeat mode and starts playback. System focus changes come
 * back through handleFocusResult, which ducks, pauses or resumes using the focus fields of the
 * singleton.
 */
package app.activity;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import app.ad.AdStatus;
import api.MusicApi;
import callback.ResultCallback;
import app.settings.Settings;
import kotlin.Unit;
import prefs.PreferenceStore;
import app.core.FmRouter;
import account.LyricManager;
import account.PlayerManager;
import app.core.PlaylistRouter;
import app.delegate.ModuleFacade;
import app.fm.FmPlayer;
import app.fm.PlayManager;
import app.fm.PlayerInfo;
import logging.Logger;
import event.EventBus;
import app.model2.RequestResult;
import app.model2.TempUserInfo;
import app.music.placeholder.SentinelHolder;
import app.player.SleepListener;
import app.services.Services;
import cn.zenrevik.application.App;
import cn.zenrevik.base.bean.ListType;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.util.FileUtils;
import cn.zenrevik.base.bean.MusicList;
import cn.zenrevik.base.bean.fm.FMContent;
import cn.zenrevik.base.config.ContinuePlayFrom;
import cn.zenrevik.base.util.ChargeUtils;
import cn.zenrevik.base.util.ThreadUtils;
import cn.zenrevik.base.util.TrialModeHelper;
import cn.zenrevik.bean.BookBean;
import cn.zenrevik.bean.ChapterBean;
import cn.zenrevik.kwmusiccar.KwApp;
import cn.zenrevik.kwmusiccar.KwCarPlay.KwCarPlay;
import cn.zenrevik.kwmusiccar.ui.mv.MvFragment;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import cn.zenrevik.mod.karaoke.KaraokeManger;
import cn.zenrevik.mod.list.IListMgr;
import cn.zenrevik.mod.playcontrol.PlayerState;
import cn.zenrevik.mod.playcontrol.PlayerStateManager;
import cn.zenrevik.service.PlayDelegate;
import cn.zenrevik.service.PlayProxy;
import cn.zenrevik.unkeep.base.bean.PauseLevel;
import cn.zenrevik.unkeep.base.bean.PlayFrom;
import cn.zenrevik.unkeep.mod.playcontrol.karaoke.RestPlaySrc;
import navigation.NavManager;
import userinfo.UserInfoHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class PlayController {

    /**
     * Eager singleton. The constructor fetches the AudioManager once, so every focus request and
     * listener registration goes through the same service object.
     */
    private static PlayController instance = new PlayController();
    /**
     * Optional hook that handleFocusResult consults before its default handling. While it is null,
     * every focus change takes the default switch.
     */
    private IndexFilter focusGuard;
    /**
     * Starts true, so the controller counts as not holding focus until a granted request or a gain
     * event clears it. autoPlayNextMusic reads it together with pausedByFocusChange.
     */
    private boolean focusLost = true;
    /**
     * Set only by lowerVolume, and only while something is playing or buffering. restoreVolume
     * clears it. The gain handler and continuePlayByType read it to undo the ducking.
     */
    private boolean volumeLowered = false;
    /**
     * True when a focus loss paused active playback, or when runAfterFocus parked a task on a
     * delayed grant. onGainAudioFocus reads it to decide whether to resume, and clears it before
     * resuming.
     */
    private boolean pausedByFocusChange;
    /**
     * Written only through setPauseByUser. While it is true, a focus loss forces
     * pausedByFocusChange to false, so the next focus gain does not resume playback unless the
     * network config forces it.
     */
    private boolean pausedByUser = false;
    /**
     * In-memory copy of the "key_download_ts" preference. isTsDownload reloads it from the
     * preference only while it is false.
     */
    private boolean tsDownloadEnabled;
    private AudioManager audioManager;
    private AudioFocusListener focusListener;
    /**
     * Play action parked when a debug-build focus request comes back delayed. It runs on the next
     * gain and is dropped on a focus loss, on a later request that is not delayed, or when
     * onPlayStarted reports that playback began.
     */
    @Nullable
    private Runnable delayedFocusTask;

    private PlayController() {
        initAudioManager();
    }

    public static PlayController getInstance() {
        return instance;
    }

    // ======================== 内部工具方法 ========================


    private class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
        /**
         * The listener is created lazily in requestFocus and then reused, so both API paths
         * register the same listener object on every request.
         */
        @Override
        public void onAudioFocusChange(int focusChange) {
            handleFocusChange(focusChange);
        }
    }

    /**
     * Runs after a temporary user has been applied. It pauses the book player and the FM delegate.
     * Then, only if the current song is VIP-trial playable and the music player still reports
     * PLAYING, it replays that song from its current position through playMusicAtPos, which goes
     * through the focus gate, with source OTHER.
     */
    private void restartCurrentMusic() {
        PlayManager.getInstance().pause();
        PlayerManager.getPlayDelegate().pause();
        PlayerInfo playerInfo = PlayerManager.getPlayerInfo();
        if (playerInfo != null) {
            Music music = playerInfo.getCurrentMusic();
            if (music != null && music.isVipTrialPlayable()) {
                if (playerInfo.getStatus() == PlayProxy.Status.PLAYING) {
                    playMusicAtPos(music, PlayerManager.getPlayerInfo().getCurrentPos(), PlayFrom.OTHER.getCode());
                }
            }
        }
    }

    /**
     * Keeps trial mode matched to the track about to play: on for songs MusicUtils marks as
     * special source, off for all others. A null song leaves the mode as it was. Each music start
     * path calls this before playListAt.
     */
    private void updateSessionState(Music music) {
        if (music == null) {
            return;
        }
        if (MusicUtils.isSpecialSource(music)) {
            TrialModeHelper.getInstance().enableTrial();
        } else {
            TrialModeHelper.getInstance().disableTrial();
        }
    }

    private void handleFocusChange(int focusChange) {
        Logger.info("KwPlayController", "m:onAudioFocusChange focusChange:" + focusChange);
        // The change is handed to handleFocusResult on the main thread. On API 26 and above the
        // listener is already tied to a main-looper Handler, but the older requestAudioFocus
        // overload offers no Handler argument.
        ThreadUtils.runOnMain(() -> handleFocusResult(focusChange));
    }

    private void initAudioManager() {
        Logger.info("KwPlayController", "init");
        audioManager = (AudioManager) KwApp.getInstance().getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Returns a focus request status and never throws. On API 26 and above, a non-negative
     * getPlayerStyle value is returned as the status without calling AudioManager. Otherwise a
     * GAIN request is built with the module's media attributes and a main-looper listener.
     */
    private int requestFocus() {
        Logger.info("KwPlayController", "[requestAudioFocus] ..");
        if (focusListener == null) {
            this.focusListener = new AudioFocusListener();
        }
        // Stays 0, the AudioManager failed status, if the request throws, so callers treat an
        // exception as a refused request.
        int ret = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int style = ModuleFacade.impl.getPlayerStyle();
            // For example, a style of 1 makes callers act as if focus was granted, while -1 falls
            // through to a real system request.
            if (style >= 0) {
                return style;
            }
            AudioAttributes attr = ModuleFacade.impl.getMediaAttributes();
            // Delayed focus gain is accepted only in debug builds. That is the only case in which
            // runAfterFocus can see status 2 (delayed) and park its task.
            AudioFocusRequest focusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setAudioAttributes(attr)
                    .setAcceptsDelayedFocusGain(ModuleFacade.impl.isDebugBuild())
                    .setOnAudioFocusChangeListener(focusListener, new Handler(Looper.getMainLooper()))
                    .build();
            try {
                ret = audioManager.requestAudioFocus(focusRequest);
            } catch (Exception e) {
                Logger.error("KwPlayController", "requestAudioFocus failed", e);
            }
        } else {
            try {
                // Before API 26, the stream-type overload is used, and the listener is called on
                // whatever thread AudioManager chooses, hence handleFocusChange re-posting to
                // main.
                ret = audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            } catch (Exception e) {
                Logger.error("KwPlayController", "8down requestAudioFocus failed", e);
            }
        }
        return ret;
    }
    /**
     * Asynchronous temporary login. A successful response without a uid or token counts as a
     * failure. On success, the account is applied before restartCurrentMusic runs, so the replay
     * happens after the settings helper already holds the new token. The car-play side gets
     * exactly one success or failure notice per response.
     */
    private void loadTempUser(String deviceNo) {
        MusicApi.fetchTempUser(deviceNo, new ResultCallback<TempUserInfo>() {
            @Override
            public void onResult(RequestResult<TempUserInfo> result) {
                if (result.isOk()) {
                    TempUserInfo info = result.getData();
                    if (info == null || TextUtils.isEmpty(info.getUid())||TextUtils.isEmpty(info.getToken())) {
                        notifyCarPlay(false, "用户信息返回空");
                        Logger.warn("KwPlayController", "requestTempUserInfo fail usernull");
                        return;
                    }
                    PlayerManager.getSettingsHelper().applyTempUser(info.getToken(), info.getUid(), info.getNickname());
                    PlayController.getInstance().restartCurrentMusic();
                    notifyCarPlay(true, "成功");
                } else {
                    Logger.warn("KwPlayController", "requestTempUserInfo fail " + result.getMessage());
                    notifyCarPlay(false, result.getMessage());
                }
            }
        });
    }
    /**
     * Single route for the car-play login result: a success flag plus a message string.
     */
    private void notifyCarPlay(boolean flag, String msg) {
        KwCarPlay.notifyPlayState(flag, msg);
    }

    /**
     * Resumes only if the config forces play on gain or if this controller's own focus loss caused
     * the pause. The flag is cleared before anything else, so a second gain event does nothing. If
     * the receiver is paused, nothing resumes even though the flag is already gone.
     */
    private void onGainAudioFocus() {
        boolean forcePlayWhenGainAudioFocus = ModuleFacade.impl.getNetworkConfig().isForcePlayOnGainFocus();
        Logger.info("KwPlayController", " onGainAudioFocus forcePlayWhenGainAudioFocus " + forcePlayWhenGainAudioFocus + ", pauseByFocusChange " + pausedByFocusChange);
        if (forcePlayWhenGainAudioFocus || pausedByFocusChange) {
            pausedByFocusChange = false;
            boolean receiverPauseOrReject = KwCarPlay.isReceiverPaused();
            Logger.info("KwPlayController", " onGainAudioFocus receiverPause " + receiverPauseOrReject);
            if (!receiverPauseOrReject) {
                // A parked task takes the place of the normal resume. It is cleared before it runs
                // so it cannot run twice, and exceptions from it are logged and swallowed.
                Runnable delayedTask = delayedFocusTask;
                if (delayedTask != null) {
                    Logger.verbose("KwPlayController", "onGainAudioFocus execute delayed task");
                    clearDelayedFocusTask("onGainAudioFocus");
                    resetFocusState();
                    ModuleFacade.impl.getAudioController().setFocusRequested(true);
                    try {
                        delayedTask.run();
                    } catch (Exception e) {
                        Logger.warn("KwPlayController", "onGainAudioFocus exec delayed task exception " + e.getMessage());
                    }
                } else {
                    // continuePlayCurrent passes through runAfterFocus, so this resume issues a
                    // fresh focus request as well.
                    continuePlayCurrent(ContinuePlayFrom.KW_PLAY_CONTROLLER_GAIN);
                }
            }
        }
    }

    /**
     * Decides whether the next gain may resume. A user pause clears the flag. Otherwise the flag
     * is set only if something is playing or buffering, and a loss while already paused leaves its
     * earlier value in place. The pause that follows uses the focus-change pause level.
     */
    private void onLostAudioFocus() {
        if (pausedByUser) {
            pausedByFocusChange = false;
        } else {
            boolean isPlaying = isPlayingOrBuffering();
            if (isPlaying) {
                pausedByFocusChange = true;
            }
        }
        Logger.info("KwPlayController", " onLostAudioFocus pauseByFocusChange:" + pausedByFocusChange + ",pauseByUser:" + pausedByUser);
        pauseCurrent(false, pausedByFocusChange);
        KwCarPlay.onFocusLost();
    }

    /**
     * Ducks only active playback. The rate is the user's volume setting, or 0.3 when that setting
     * is zero or below: a setting of 0 gives 0.3, and 0.6 gives 0.6. Player exceptions are
     * swallowed, so a failed duck still leaves volumeLowered true.
     */
    private void lowerVolume() {
        boolean isPlayingOrBuffering = isPlayingOrBuffering();
        Logger.info("KwPlayController", "lowerVolume isPlayOrBuffer:" + isPlayingOrBuffering);
        if (isPlayingOrBuffering) {
            volumeLowered = true;
            try {
                float volume = PlayerManager.getSettingsHelper().getVolume();
                float rate = volume <= 0 ? 0.3f : volume;
                PlayerManager.getPlayerInfo().setPlayerVolumeRate(rate);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Clears volumeLowered in every case, but sets the rate back to 1 only while playing or
     * buffering, so a paused player keeps the ducked rate.
     */
    private void restoreVolume() {
        boolean isPlayingOrBuffering = isPlayingOrBuffering();
        Logger.info("KwPlayController", "resumeVolume isPlayOrBuffer:" + isPlayingOrBuffering);
        volumeLowered = false;
        if (isPlayingOrBuffering) {
            try {
                PlayerManager.getPlayerInfo().setPlayerVolumeRate(1);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns Unit so it fits the Kotlin function type passed to ThreadUtils.runOnMain.
     */
    private Unit handleFocusResult(int focusChange) {
        // a guard that handles the change itself skips the default handling
        boolean blocked = focusGuard != null && focusGuard.accept(focusChange);
        if (!blocked) {
            switch (focusChange) {
                // All three gain variants are handled alike: undo any ducking, mark focus held,
                // possibly resume, and report the state to car play.
                case AudioManager.AUDIOFOCUS_GAIN:
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                    Logger.info("KwPlayController", "lowerVolumeByFocusChange:" + volumeLowered);
                    if (volumeLowered) {
                        restoreVolume();
                    }
                    focusLost = false;
                    onGainAudioFocus();
                    KwCarPlay.setFocusState(App.getInstance(), 2, false);
                    break;
                // A duckable loss changes only the volume. focusLost and pausedByFocusChange stay
                // untouched, so the following gain only restores the volume unless a forced resume
                // applies.
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    Logger.info("KwPlayController", "AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK : " + true);
                    lowerVolume();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                case AudioManager.AUDIOFOCUS_NONE:
                    // The parked task is dropped before pausing. After a loss, the next gain
                    // resumes through continuePlayCurrent instead of running a stale request.
                    clearDelayedFocusTask("onAudioFocusChange Loss " + focusChange);
                    focusLost = true;
                    onLostAudioFocus();
                    KwCarPlay.setFocusState(App.getInstance(), 1, false);
                    break;
                default:
                    break;
            }
        }
        return null;
    }

    /**
     * The reason is used only in the log line. Calling it with nothing parked is a no-op.
     */
    public void clearDelayedFocusTask(String reason) {
        Runnable task = delayedFocusTask;
        if (task != null) {
            Logger.verbose("KwPlayController", "clearDelayedFocusPlayTask delayed task from " + reason);
            delayedFocusTask = null;
        }
    }

    /**
     * Plays a song only if it is already in the current playlist, found by indexOf. If it is
     * missing, only a warning is logged. The book and FM players are stopped first, mode 1 is set,
     * and playback starts at position 0 without recording a play source.
     */
    private void playMusicInCurrentList(Music music) {
        PlayerInfo playerInfo = PlayerManager.getPlayerInfo();
        MusicList nowPlayingList = playerInfo.getPlayList();
        int index = nowPlayingList.indexOf(music);
        if (index > -1) {
            PlayManager.getInstance().stopAll();
            PlayerManager.getPlayDelegate().stop();
            updateSessionState(music);
            PlayerState state = PlayerStateManager.getInstance().getPlayerState();
            state.setRepeatMode(1);
            playerInfo.playListAt(nowPlayingList, index, 0);
        } else {
            Logger.warn("KwPlayController", " NowPlayingList Changed!! curMusic can't find");
        }
    }

    /**
     * Same lookup as playMusicInCurrentList, but playback starts at the given position and the
     * play source is recorded afterwards. For example, index 3 and position 42000 give
     * playListAt(list, 3, 42000), with the position passed through unchanged.
     */
    private void playMusicAt(Music music, int pos, int playFrom) {
        PlayerInfo playerInfo = PlayerManager.getPlayerInfo();
        MusicList nowPlayingList = playerInfo.getPlayList();
        int index = nowPlayingList.indexOf(music);
        if (index > -1 && nowPlayingList.size() > index) {
            PlayManager.getInstance().stopAll();
            PlayerManager.getPlayDelegate().stop();
            updateSessionState(nowPlayingList.getMusic(index));
            PlayerState state = PlayerStateManager.getInstance().getPlayerState();
            state.setRepeatMode(1);
            playerInfo.playListAt(nowPlayingList, index, pos);
            applyPlayFrom(playFrom);
        } else {
            Logger.warn("KwPlayController", " NowPlayingList Changed!! curMusic can't find");
        }
    }

    /**
     * Resumes whichever player the repeat mode names. isAutoPlay reaches only the mode-1 music
     * player. Repeat modes other than 1, 4 and 5 do nothing.
     */
    private static void resumeByState(PlayerState state, boolean isAutoPlay) {
        int repeatMode = state.getRepeatMode();
        switch (repeatMode) {
            case 1:
                PlayerInfo playerInfo = PlayerManager.getPlayerInfo();
                playerInfo.playWithFlag(isAutoPlay);
                break;
            case 4:
                PlayManager.getInstance().resume();
                break;
            case 5:
                FmPlayer playDelegate = PlayerManager.getPlayDelegate();
                playDelegate.resume();
                break;
        }
    }

    /**
     * For mode 1, a song that supports karaoke while karaoke is off resumes by seeking instead of
     * through continuePlay. An offline song for an unverified user restarts at 0; any other such
     * song seeks to the current position.
     */
    private void continuePlayByType(int playType, ContinuePlayFrom continuePlayFrom) {
        if (5 == playType) {
            FmPlayer playDelegate = PlayerManager.getPlayDelegate();
            playDelegate.continuePlay();
        } else if (1 == playType) {
            PlayerInfo playerInfo = PlayerManager.getPlayerInfo();
            Music curMusic = playerInfo.getCurrentMusic();
            updateSessionState(curMusic);
            boolean karaokeSupport = KaraokeManger.INSTANCE.isKaraokeSupported(curMusic);
            PlayerInfo info = PlayerManager.getPlayerInfo();
            if (karaokeSupport && !info.isKaraoke()) {
                if (FileUtils.isOfflineMusic(curMusic) && !UserInfoHelper.isVerified()) {
                    info.seekTo(0, RestPlaySrc.USER);
                } else {
                    info.seekTo(info.getCurrentPos(), RestPlaySrc.USER);
                }
            } else {
                info.continuePlay();
            }
        } else if (4 == playType) {
            PlayManager.getInstance().continuePlay("KwPlayController-continuePlay-from:" + continuePlayFrom);
        } else {
            Logger.info("KwPlayController", " not support type");
        }
        // Runs for every play type, including unsupported ones, so a resume always lifts an
        // earlier duck.
        if (volumeLowered) {
            restoreVolume();
        }
    }

    /**
     * 应用播放来源
     */
    private void applyPlayFrom(int playFrom) {
        PlayerInfo playerInfo = PlayerManager.getPlayerInfo();
        // The int code goes through toPlayFrom, so 0 or a negative code is recorded as AUTOPLAY.
        playerInfo.setPlayFrom(toPlayFrom(playFrom));
    }

    /**
     * Temporary-list playback. After notifying the listener and stopping through the helper, all
     * songs are inserted at the head of the temporary list before pos is checked. An out-of-range
     * pos therefore still changes that list, and then shows the play-error toast.
     */
    private void playTemporaryList(List musicList, int pos, int playFrom) {
        EventBus.getInstance().post(SentinelHolder.PLAY_CONTROL_OBSERVER, new EventBus.EventCallback<SleepListener>() {
            @Override
            public void call() {
                ob.onTemporaryPlay();
            }
        });
        PlaybackControlHelper.INSTANCE.stopPlayback(1);
        IListMgr listMgr = PlayerManager.getListManager();
        ListType listType = ListType.LIST_TEMPORARY;
        listMgr.insertMusics(listType.getListId(), musicList, 0);
        int size = musicList.size();
        // For example, 5 songs with pos 5 fail this check, while pos 4 plays the last song.
        if (size > pos) {
            Music tempMusic = (Music) musicList.get(pos);
            updateSessionState(tempMusic);
            PlayerState state = PlayerStateManager.getInstance().getPlayerState();
            state.setRepeatMode(1);
            // The list is fetched again by id, so playback uses the manager's stored temporary
            // list rather than the caller's raw List.
            MusicList nowPlayingList = PlayerManager.getListManager().getMusicListByName(listType.getListId());
            PlayerInfo playerInfo = PlayerManager.getPlayerInfo();
            playerInfo.playListAt(nowPlayingList, pos, 0);
            applyPlayFrom(playFrom);
        } else {
            Logger.info("KwPlayController", "index 小于 pos");
            ToastUtil.postToastForced(KwApp.getInstance().getString(R.string.play_error));
        }
    }

    /**
     * Sets mode 1 and hands the song to PlaylistRouter.addAndPlay. Unlike the other music paths,
     * this method does not stop the other players or update trial mode itself.
     */
    private void playAndAdd(Music curMusic) {
        EventBus.getInstance().post(SentinelHolder.PLAY_CONTROL_OBSERVER, new EventBus.EventCallback<SleepListener>() {
            @Override
            public void call() {
                ob.onTemporaryPlay();
            }
        });
        PlayerState state = PlayerStateManager.getInstance().getPlayerState();
        state.setRepeatMode(1);
        PlaylistRouter.addAndPlay(curMusic);
    }

    /**
     * Switches to FM: stops the book and music players, clears the pre-play list, turns trial mode
     * off, then sets mode 5 before FmRouter starts the list.
     */
    private void playFmList(List fmList, int pos) {
        EventBus.getInstance().post(SentinelHolder.PLAY_CONTROL_OBSERVER, new EventBus.EventCallback<SleepListener>() {
            @Override
            public void call() {
                ob.onFmPlay();
            }
        });
        PlayManager.getInstance().stopAll();
        PlayerInfo playerInfo = PlayerManager.getPlayerInfo();
        playerInfo.stop();
        MusicUtils.clearPrePlayList();
        TrialModeHelper.getInstance().disableTrial();
        PlayerState state = PlayerStateManager.getInstance().getPlayerState();
        state.setRepeatMode(5);
        FmRouter.playFm(fmList, pos);
    }

    /**
     * Stops the book and FM players, clears the pre-play list, turns trial mode off and sets mode
     * 1 before PlaylistRouter loads the playlist by id.
     */
    private void playPlaylistById(long petId, String petName) {
        EventBus.getInstance().post(SentinelHolder.PLAY_CONTROL_OBSERVER, new EventBus.EventCallback<SleepListener>() {
            @Override
            public void call() {
                ob.onRadioPlay();
            }
        });
        PlayManager.getInstance().stopAll();
        PlayerManager.getPlayDelegate().stop();
        MusicUtils.clearPrePlayList();
        TrialModeHelper.getInstance().disableTrial();
        PlayerState state = PlayerStateManager.getInstance().getPlayerState();
        state.setRepeatMode(1);
        PlaylistRouter.playById(petId, petName);
    }

    /**
     * Only mode 1 records the play source. Modes 4 and 5 skip ahead in their own player.
     */
    private void playNextByState(PlayerState state, int playFrom) {
        int playMode = state.getRepeatMode();
        switch (playMode) {
            case 1:
                PlayerInfo playerInfo = PlayerManager.getPlayerInfo();
                playerInfo.playNext();
                applyPlayFrom(playFrom);
                break;
            case 4:
                PlayManager playProxy = PlayManager.getInstance();
                playProxy.playNext();
                break;
            case 5:
                FmPlayer playDelegate = PlayerManager.getPlayDelegate();
                playDelegate.onNext();
                break;
        }
    }

    /**
     * Mirror of playNextByState: only mode 1 records the play source, and repeat modes other than
     * 1, 4 and 5 are ignored.
     */
    private void playPreByState(PlayerState state, int playFrom) {
        int repeatMode = state.getRepeatMode();
        switch (repeatMode) {
            case 1:
                PlayerInfo playerInfo = PlayerManager.getPlayerInfo();
                playerInfo.playPre();
                applyPlayFrom(playFrom);
                break;
            case 4:
                PlayManager playProxy = PlayManager.getInstance();
                playProxy.playPre();
                break;
            case 5:
                FmPlayer playDelegate = PlayerManager.getPlayDelegate();
                playDelegate.playPre();
                break;
        }
    }

    /**
     * The arguments reach the radio manager in the order received, with the play source converted
     * by toPlayFrom.
     */
    private void playRadio(int radioId, String radioName, String fromId, int playFrom) {
        EventBus.getInstance().post(SentinelHolder.PLAY_CONTROL_OBSERVER, new EventBus.EventCallback<SleepListener>() {
            @Override
            public void call() {
                ob.onRadioPlay();
            }
        });
        PlayManager.getInstance().stopAll();
        PlayerManager.getPlayDelegate().stop();
        MusicUtils.clearPrePlayList();
        TrialModeHelper.getInstance().disableTrial();
        PlayerState state = PlayerStateManager.getInstance().getPlayerState();
        state.setRepeatMode(1);
        PlayerManager.getRadioManager().playRadio(radioId, radioName, fromId, toPlayFrom(playFrom));
    }

    /**
     * Stops through the helper with 4, clears the pre-play list and turns trial mode off. No
     * repeat mode is set here, and the raw int play source is passed to PlayManager.playBook
     * unconverted.
     */
    private void playBook(BookBean bookBean, List chapterList, int pos, int playFrom) {
        EventBus.getInstance().post(SentinelHolder.PLAY_CONTROL_OBSERVER, new EventBus.EventCallback<SleepListener>() {
            @Override
            public void call() {
                ob.onBookPlay();
            }
        });
        PlaybackControlHelper.INSTANCE.stopPlayback(4);
        MusicUtils.clearPrePlayList();
        TrialModeHelper.getInstance().disableTrial();
        PlayManager playProxy = PlayManager.getInstance();
        playProxy.playBook(bookBean, chapterList, pos, playFrom);
    }

    /**
     * Builds the playable list by dropping null songs and collected songs without a sign, and
     * writes the chosen index back into the caller's AtomicInteger. With [A, B(collected, no
     * sign), C]: choosing C gives [A, C] and index 1, while choosing B gives index 0, which is A.
     */
    private void playFromMusic(List musicList, Music curMusic, AtomicInteger index, int playFrom) {
        EventBus.getInstance().post(SentinelHolder.PLAY_CONTROL_OBSERVER, new EventBus.EventCallback<SleepListener>() {
            @Override
            public void call() {
                ob.onAllMusicPlay();
            }
        });
        List<Music> allMusic = new ArrayList<>();
        for (int i = 0; i < musicList.size(); i++) {
            Music tempMusic = (Music) musicList.get(i);
            if (tempMusic != null && (!tempMusic.isCollectedMusic() || tempMusic.hasSign())) {
                allMusic.add(tempMusic);
            }
        }
        // An empty filtered list ends the call before any player is stopped.
        if (allMusic.isEmpty()) {
            Logger.info("KwPlayController", "No playable music available from the beginning.");
            ToastUtil.postToastForced(KwApp.getInstance().getString(R.string.music_no_available));
            return;
        }
        if (curMusic.isCollectedMusic() && !curMusic.hasSign()) {
            index.set(0);
        } else {
            index.set(allMusic.indexOf(curMusic));
        }
        // The players stop before the index range check, so a failed lookup still leaves playback
        // stopped, followed by the play-error toast.
        PlayManager.getInstance().stopAll();
        PlayerManager.getPlayDelegate().stop();
        MusicUtils.clearPrePlayList();
        if (index.get() >= 0 && allMusic.size() > index.get()) {
            updateSessionState(allMusic.get(index.get()));
            PlayerState state = PlayerStateManager.getInstance().getPlayerState();
            state.setRepeatMode(1);
            PlaylistRouter.playListAt(allMusic, index.get());
            applyPlayFrom(playFrom);
        } else {
            Logger.info("KwPlayController", "Index小于pos: " + index);
            ToastUtil.postToastForced(KwApp.getInstance().getString(R.string.play_error));
        }
    }

    /**
     * Fallback when there is no current content and the caller asked to fill in. It goes through
     * playPlaylist, so the ad check and the focus gate still apply.
     */
    private void playGuessHobby() {
        String title = KwApp.getInstance().getString(R.string.text_guess_hobby);
        long id = LyricManager.getInstance().getCurrentId();
        playPlaylist(id, title);
    }

    /**
     * Maps caller codes to PlayFrom without using PlayFrom.getCode. For example, 3 gives
     * EXTERNALOPERATIONS, 0 or -2 gives AUTOPLAY, and 8 gives OTHER.
     */
    private PlayFrom toPlayFrom(int playFrom) {
        if (playFrom <= 0) {
            return PlayFrom.AUTOPLAY;
        }
        switch (playFrom) {
            case 1:
                return PlayFrom.AUTOPLAY;
            case 2:
                return PlayFrom.TOUCHSCREEN;
            case 3:
                return PlayFrom.EXTERNALOPERATIONS;
            case 4:
                return PlayFrom.FANGCONTROL;
            case 5:
                return PlayFrom.REARSCREEN;
            case 6:
                return PlayFrom.H5;
            case 7:
                return PlayFrom.VOICE;
            default:
                return PlayFrom.OTHER;
        }
    }

    /**
     * Reverse lookup by getCode. It returns null when no constant matches, and callers then skip
     * notifyPlayFrom.
     */
    public static PlayFrom fromCode(int code) {
        for (PlayFrom playFrom : PlayFrom.values()) {
            if (playFrom.getCode() == code) {
                return playFrom;
            }
        }
        return null;
    }

    /**
     * Central focus gate for every play action. Status 1 runs the action now, and its exceptions
     * are logged. Any other status notifies car play of an audio failure and shows a toast.
     */
    private void runAfterFocus(Runnable onAccept) {
        int status = requestFocusStatus();
        // Only debug builds accept a delayed grant. Status 2 parks the action, replacing any
        // earlier one, and sets pausedByFocusChange so onGainAudioFocus will run it. Any other
        // debug status drops a parked action. In release builds status 2 counts as a failure.
        if (ModuleFacade.impl.isDebugBuild()) {
            if (status == 2) {
                Logger.info("KwPlayController", "execAfterAudioFocusGranted delayed");
                KwCarPlay.onFocusLost();
                pausedByFocusChange = true;
                delayedFocusTask = onAccept;
                return;
            } else {
                clearDelayedFocusTask("execAfterAudioFocusGranted");
            }
        }
        if (status == 1) {
            try {
                onAccept.run();
            } catch (Exception e) {
                Logger.warn("KwPlayController", "onGainAudioFocus exec delayed task exception " + e.getMessage());
            }
        } else {
            KwCarPlay.notifyPlayFailed(KwCarPlay.PlayFailedMode.AUDIO_FAILED);
            ToastUtil.postToastForced(KwApp.getInstance().getString(R.string.req_audio_focus_fail));
        }
    }

    private void resetFocusState() {
    }

    public int getDefaultMode() {
        return 0;
    }

    /**
     * Marks the source as the touchscreen and tells car play before replacing the list.
     */
    public void replacePlaylistAndPlay(List<Music> musics, int pos) {
        Logger.info("KwPlayController", "replaceAndPlay");
        PlayFrom from = PlayFrom.TOUCHSCREEN;
        KwCarPlay.notifyPlayFrom(from);
        replaceAndPlayAt(musics, pos, from.getCode());
    }

    /**
     * Rejects the call when ads block play, when the list is null or empty, or when pos is at or
     * past the end: 3 songs with pos 3 are refused. Karaoke reset and the quality-toast flag
     * change happen before the focus gate, so they apply even if focus is refused.
     */
    public void replaceAndPlayAt(List<Music> musics, int pos, int playFrom) {
        AtomicInteger index = new AtomicInteger(pos);
        Logger.info("KwPlayController", "replaceAndPlay");
        if (!AdStatus.INSTANCE.isPlayAllowed()) {
            Logger.info("KwPlayController", "tme audio Ad");
            return;
        }
        if (musics == null || musics.isEmpty() || musics.size() <= index.get()) {
            Logger.info("KwPlayController", "musics is null or musicSize <= pos");
            return;
        }
        Music curMusic = musics.get(index.get());
        if (curMusic == null) {
            Logger.info("KwPlayController", " curMusic is null ");
            return;
        }
        TrafficUtils.INSTANCE.setQualityToastPending(false);
        KaraokeManger.INSTANCE.resetKaraoke();
        runAfterFocus(() -> playFromMusic(musics, curMusic, index, playFrom));
    }

    /**
     * Does something only while karaoke is on: turns it off with a reason, shows a toast, and
     * restarts the song at 0.
     */
    public void replayWithoutKaraoke() {
        PlayerInfo playerInfo = PlayerManager.getPlayerInfo();
        if (playerInfo.isKaraoke()) {
            Logger.info("KwPlayController", "replayByNoKaraokePermission");
            setKaraoke(false, "replayByNoKaraokePermission");
            ToastUtil.postToastForced("无伴唱权限，已为您关闭伴唱");
            PlayerManager.getPlayerInfo().seekTo(0, RestPlaySrc.USER);
        }
    }

    /**
     * Not a pure query: each call issues a real focus request, with all of requestFocusStatus's
     * side effects.
     */
    public boolean isFocusGranted() {
        return requestFocusStatus() == 1;
    }

    /**
     * False when there is no playlist or when the current list is the radio list. Any other list
     * type allows a play mode.
     */
    public boolean isPlayModeSupported() {
        PlayerInfo nowPlayingList = PlayerManager.getPlayerInfo();
        MusicList musicList = nowPlayingList.getPlayList();
        if (musicList == null) {
            Logger.verbose("KwPlayController", "isNowPlayListSupportSetPlayMode-musicList==null");
            return false;
        }
        if (musicList.getListType() == ListType.LIST_RADIO) {
            Logger.verbose("KwPlayController", "isNowPlayListSupportSetPlayMode-listRadio");
            return false;
        }
        return true;
    }

    /**
     * Only a true value is kept. While the field is false, each call reads the preference again,
     * so a true written by setTsDownload or elsewhere is picked up.
     */
    public boolean isTsDownload() {
        Logger.info("KwPlayController", "playIxroVik tsListDownload:" + tsDownloadEnabled);
        if (!tsDownloadEnabled) {
            tsDownloadEnabled = PreferenceStore.getBoolean("appconfig", "key_download_ts", false);
            Logger.info("KwPlayController", "playIxroVik isPlayDownload get config:" + tsDownloadEnabled);
        }
        return tsDownloadEnabled;
    }

    /**
     * Refreshes ChargeUtils first when it is flagged. A granted request clears focusLost, reports
     * focus to car play and marks focus as requested.
     */
    public int requestFocusStatus() {
        if (ChargeUtils.needsRefresh) {
            ChargeUtils.refresh();
        }
        int result = 0;
        try {
            Logger.info("KwPlayController", "requestAudioFocus isLostAudioFocus: " + focusLost);
            result = requestFocus();
            Logger.info("KwPlayController", "requestAudioFocus status: " + result);
            // Every status other than 1, including delayed, is returned unchanged after a debug
            // stack trace is logged. A Throwable leaves the result at its last value, normally 0.
            if (1 == result) {
                focusLost = false;
                KwCarPlay.setFocusState(App.getInstance(), 2, false);
                resetFocusState();
                ModuleFacade.impl.getAudioController().setFocusRequested(true);
                return 1;
            }
        } catch (Throwable e) {
            Logger.debug("KwPlayController", "requestAudioFocus Throwable : " + Log.getStackTraceString(e));
        }
        Logger.debug("KwPlayController", Log.getStackTraceString(new IllegalArgumentException("requestAudioFocus 申请焦点可能失败了 : false")));

        return result;
    }

    /**
     * No current content means false. Each mode reads its own player, and mode 4 reads the status
     * from Services.getSettings() rather than PlayManager. Buffering counts as active, and unknown
     * modes give false.
     */
    public boolean isPlayingOrBuffering() {
        PlayerState state = PlayerStateManager.getInstance().getPlayerState();
        if (state.getContent() == null) {
            return false;
        }
        int type = state.getRepeatMode();
        switch (type) {
            case 1:
                PlayerInfo playerInfo = PlayerManager.getPlayerInfo();
                PlayProxy.Status status = playerInfo.getStatus();
                return status == PlayProxy.Status.PLAYING || status == PlayProxy.Status.BUFFERING;
            case 4:
                Settings mPrineDorPlayer = Services.getSettings();
                cn.zenrevik.changtingkit.core.play.PlayProxy.Status tsStatus = mPrineDorPlayer.getStatus();
                return tsStatus == cn.zenrevik.changtingkit.core.play.PlayProxy.Status.PLAYING || tsStatus == cn.zenrevik.changtingkit.core.play.PlayProxy.Status.BUFFERING;
            case 5:
                FmPlayer playDelegate = PlayerManager.getPlayDelegate();
                PlayDelegate.Status fmStatus = playDelegate.getStatus();
                return fmStatus == PlayDelegate.Status.PLAYING || fmStatus == PlayDelegate.Status.BUFFERING;
        }
        return false;
    }

    public void setPauseByUser(boolean pauseByUser) {
        this.pausedByUser = pauseByUser;
        Logger.info("KwPlayController", "setPauseByUser: " + pausedByUser);
    }

    /**
     * Enabling the cloud source first turns off the ultimate sound option and karaoke. Disabling
     * it only forwards the flag to the player.
     */
    public void setCloudSource(boolean useCloudSource, String src) {
        Logger.info("KwPlayController", "setPlayCloudSource useCloudSource" + useCloudSource + ",src:" + src);
        if (useCloudSource) {
            QualityOptions.INSTANCE.disableUltimateSound();
            setKaraoke(false, "useCloudSource");
        }
        PlayerManager.getPlayerInfo().setCloudSource(useCloudSource);
    }

    /**
     * Persists the flag and then reads it back only for the log, so the second log line shows the
     * stored value.
     */
    public void setTsDownload(boolean tsDownload) {
        this.tsDownloadEnabled = tsDownload;
        Logger.info("KwPlayController", "playIxroVik tsListDownload:" + tsDownloadEnabled);
        PreferenceStore.putBoolean("appconfig", "key_download_ts", tsDownloadEnabled, false);
        Logger.info("KwPlayController", "playIxroVik tsListDownload:" + PreferenceStore.getBoolean("appconfig", "key_download_ts", false));
    }

    /**
     * Karaoke and the cloud source are switched off before the quality changes. Because
     * setCloudSource(false) skips its side effects, only the player flag is reset there.
     */
    public void setQuality(int quality) {
        setKaraoke(false, "setQuality");
        setCloudSource(false, "setQuality");
        PlayerManager.getSettingsHelper().setQuality(quality);
    }

    // ======================== 播放 ========================

    public void stopCurrent() {
        // With no content, only a toast is shown. Otherwise the current repeat mode selects the
        // player to stop.
        PlayerState state = PlayerStateManager.getInstance().getPlayerState();
        if (state.getContent() == null) {
            ToastUtil.postToastForced(KwApp.getInstance().getString(R.string.none_music_playing_toast));
            return;
        }
        PlayController.this.stopByType(state.getRepeatMode());
    }

    public void stopByType(int currentPlayType) {
        // Play types other than 1, 4 and 5 are ignored.
        switch (currentPlayType) {
            case 1:
                PlayerManager.getPlayerInfo().stop();
                break;
            case 4:
                PlayManager.getInstance().stop();
                break;
            case 5:
                PlayerManager.getPlayDelegate().stop();
                break;
        }
    }

    /**
     * An empty device number or an already logged-in user fails at once through car play. Only
     * otherwise is the asynchronous temporary login started.
     */
    public void startTempUserLogin(String deviceNo) {
        if (TextUtils.isEmpty(deviceNo)) {
            notifyCarPlay(false, "参数为空");
        } else if (UserInfoHelper.isLoggedIn()) {
            notifyCarPlay(false, "用户已登录");
        } else {
            loadTempUser(deviceNo);
        }
    }

    public void setKaraoke(boolean openKaraoke, String src) {
        Logger.info("KwPlayController", "openKaraoke openKaraoke" + openKaraoke + ",src:" + src);
        // Turning karaoke on also turns off the ultimate sound option. Turning it off leaves that
        // option alone.
        if (openKaraoke) {
            QualityOptions.INSTANCE.disableUltimateSound();
        }
        PlayerManager.getPlayerInfo().setKaraoke(openKaraoke, src);
    }

    public void pauseByUser() {
        // The user flag is set before pausing, so a focus loss that follows will not arrange an
        // automatic resume. Passing true also allows the "nothing playing" toast.
        setPauseByUser(true);
        pauseCurrent(true, false);
    }

    public void pauseByType(int currentPlayType) {
        pauseWithLevel(currentPlayType, false);
    }

    // ======================== 暂停/继续 ========================

    public void pauseWithLevel(int currentPlayType, boolean isPauseByFocusChange) {
        // The focus-change flag matters only for the mode-1 music player, where it selects
        // PAUSE_OTHER over PAUSE_USER. The book and FM players pause the same way in both cases.
        Logger.debug("KwPlayController", "pause playType : " + currentPlayType);
        switch (currentPlayType) {
            case 1:
                PlayerInfo playerInfo = PlayerManager.getPlayerInfo();
                if (isPauseByFocusChange) {
                    playerInfo.pauseWithLevel(PauseLevel.PAUSE_OTHER);
                } else {
                    playerInfo.pauseWithLevel(PauseLevel.PAUSE_USER);
                }
                break;
            case 4:
                PlayManager.getInstance().pause();
                break;
            case 5:
                PlayerManager.getPlayDelegate().pause();
                break;
        }
    }

    public void pauseAndNotify(boolean needNotify) {
        pauseCurrent(needNotify, false);
    }

    public void pauseCurrent(boolean needNotify, boolean isPauseByFocusChange) {
        // With no content, the toast appears only when the main activity is showing, the caller
        // asked for it, and the MV page is not the current fragment.
        PlayerState state = PlayerStateManager.getInstance().getPlayerState();
        if (state.getContent() == null) {
            if (KwApp.isMainActivityShowing() && needNotify) {
                if (!NavManager.isCurrentFragment(MvFragment.class)) {
                    ToastUtil.postToastForced(KwApp.getInstance().getString(R.string.none_music_playing_toast));
                }
            }
        } else {
            int currentPlayType = state.getRepeatMode();
            pauseWithLevel(currentPlayType, isPauseByFocusChange);
        }
    }

    public void playMusic(Music music) {
        playMusicWithFlag(music, false);
    }

    public void playMusicAtPos(Music curMusic, int pos, int playFrom) {
        // Unlike most entry points, this path has no ad check and goes straight to the focus gate.
        Logger.info("KwPlayController", "play2");
        runAfterFocus(() -> playMusicAt(curMusic, pos, playFrom));
    }

    public void playMusicWithFlag(Music music, boolean fromQuality) {
        Logger.info("KwPlayController", "play3");
        if (!AdStatus.INSTANCE.isPlayAllowed()) {
            Logger.info("KwPlayController", "tme audio Ad");
            return;
        }
        // fromQuality is stored as the pending quality-toast flag before the focus gate, so it is
        // set even when focus is refused.
        TrafficUtils.INSTANCE.setQualityToastPending(fromQuality);
        runAfterFocus(() -> playMusicInCurrentList(music));
    }

    public void playList(List<Music> musicList, int pos, int playFrom) {
        Logger.info("KwPlayController", "play1");
        if (!AdStatus.INSTANCE.isPlayAllowed()) {
            Logger.info("KwPlayController", "tme audio Ad");
            return;
        }
        runAfterFocus(() -> playTemporaryList(musicList, pos, playFrom));
    }

    public void playAndAddToList(Music music) {
        Logger.info("KwPlayController", "playAndAddToPlayList");
        if (!AdStatus.INSTANCE.isPlayAllowed()) {
            Logger.info("KwPlayController", "tme audio Ad");
            return;
        }
        KaraokeManger.INSTANCE.resetKaraoke();
        runAfterFocus(() -> playAndAdd(music));
    }

    public void playFm(List<FMContent> fmList, int pos) {
        if (!AdStatus.INSTANCE.isPlayAllowed()) {
            Logger.info("KwPlayController", "tme audio Ad");
            return;
        }
        runAfterFocus(() -> playFmList(fmList, pos));
    }

    /**
     * The pre-play-list source preference is reset to "-1" before the focus gate, so it changes
     * even if focus is refused.
     */
    public void playPlaylist(long playlistId, String playlistTitle) {
        if (!AdStatus.INSTANCE.isPlayAllowed()) {
            Logger.info("KwPlayController", "tme audio Ad");
            return;
        }
        KaraokeManger.INSTANCE.resetKaraoke();
        PreferenceStore.putString("appconfig", "key_pre_play_list_from", "-1", true);
        runAfterFocus(() -> playPlaylistById(playlistId, playlistTitle));
    }

    /**
     * Plays a local file by path, only when the song is known and the list manager has loaded. It
     * tries indexOfMusic, then indexOfFallback, and a miss only logs. A found song replaces the
     * queue with the whole local list, starting at that index.
     */
    public void playFromUri(Uri uri) {
        String path = uri.getPath();
        Music music = PlayerManager.getLocalStore().findByPath(path);
        if (music != null && PlayerManager.getListManager().isLoaded()) {
            MusicList local = PlayerManager.getListManager().getMusicListByName("local.all");
            if (local != null && !local.isEmpty()) {
                int index = local.indexOfMusic(music);
                if (index == -1) {
                    index = local.indexOfFallback(music);
                }
                if (index >= 0) {
                    PreferenceStore.putString("appconfig", "key_pre_play_list_from", "-1", true);
                    replacePlaylistAndPlay(local.getMusics(), index);
                } else {
                    Logger.debug("KwPlayController", " addAndPlayUri index = -1");
                }
            } else {
                Logger.debug("KwPlayController", " addAndPlayUri Local musicList is Null");
            }
        }
    }

    public void playNext(int playFrom) {
        playNextWithType(playFrom, false);
    }

    /**
     * Karaoke is reset before the ad check, so it happens even when ads block the skip. The player
     * state is captured now and used later by the parked or immediate action.
     */
    public void playNextWithType(int playFrom, boolean appendWhenNull) {
        KaraokeManger.INSTANCE.resetKaraoke();
        if (!AdStatus.INSTANCE.isPlayAllowed()) {
            Logger.info("KwPlayController", "playnext tme audio Ad");
            return;
        }
        PlayerStateManager mPlayMode = PlayerStateManager.getInstance();
        PlayerState state = mPlayMode.getPlayerState();
        if (state.getContent() == null) {
            if (appendWhenNull) {
                playGuessHobby();
            } else if (KwApp.isMainActivityShowing()) {
                ToastUtil.postToastForced(KwApp.getInstance().getString(R.string.none_music_playing_toast));
            }
        } else {
            TrafficUtils.INSTANCE.setQualityToastPending(false);
            PlayFrom temp = fromCode(playFrom);
            if (temp != null) {
                // The source is reported only when the code matches a PlayFrom constant.
                mPlayMode.notifyPlayFrom(10, temp);
            }
            runAfterFocus(() -> playNextByState(state, playFrom));
        }
    }

    public void playNext() {
        // Resets karaoke, then calls autoPlayNextMusic with isAutoPlay false, which resumes the
        // current player's content through resumeByState.
        KaraokeManger.INSTANCE.resetKaraoke();
        autoPlayNextMusic(false);
    }

    public void autoPlayNextMusic(boolean isAutoPlay) {
        Logger.info("KwPlayController", "autoPlayNext");
        if (!AdStatus.INSTANCE.isPlayAllowed()) {
            Logger.info("KwPlayController", "autoPlayNext tme audio Ad");
        } else {
            TrafficUtils.INSTANCE.setQualityToastPending(false);
            PlayerState state = PlayerStateManager.getInstance().getPlayerState();
            if (state.getContent() == null) {
                Logger.info("KwPlayController", "autoPlayNext currentPlayContent null");
                ToastUtil.postToastForced(KwApp.getInstance().getString(R.string.none_music_playing_toast));
            } else if (focusLost && pausedByFocusChange) {
                Logger.info("KwPlayController", " autoPlayNext isLostAudioFoucus:true pauseByFocusChange:true");
            } else {
                // If TrafficUtils switches playback to local content, this resume is abandoned.
                boolean isSwitched = TrafficUtils.INSTANCE.changeToPlayLocal();
                if (isSwitched) {
                    Logger.info("KwPlayController", "autoPlayNext return by traffic limit");
                } else {
                    runAfterFocus(() -> resumeByState(state, isAutoPlay));
                }
            }
        }
    }

    public void togglePlay() {
        togglePlayPause(false);
    }

    /**
     * Only PLAYING counts as playing here, so a buffering player gets a resume request instead of
     * a pause. A pause marks it as a user pause; a resume goes through continuePlay and leaves
     * pausedByUser as it was.
     */
    public void togglePlayPause(boolean appendWhenNull) {
        PlayerState state = PlayerStateManager.getInstance().getPlayerState();
        if (state.getContent() == null) {
            if (appendWhenNull) {
                playGuessHobby();
            } else if (KwApp.isMainActivityShowing()) {
                ToastUtil.postToastForced(KwApp.getInstance().getString(R.string.none_music_playing_toast));
            }
        } else {
            int type = state.getRepeatMode();
            switch (type) {
                case 1:
                    PlayerInfo playerInfo = PlayerManager.getPlayerInfo();
                    PlayProxy.Status status = playerInfo.getStatus();
                    boolean isPlaying = status == PlayProxy.Status.PLAYING;
                    if (isPlaying) {
                        playerInfo.pause();
                        setPauseByUser(true);
                    } else {
                        continuePlay(type, ContinuePlayFrom.KW_PLAY_CONTROLLER_PLAY_PAUSE_MUSIC);
                    }
                    break;
                case 4:
                    PlayManager playProxy = PlayManager.getInstance();
                    cn.zenrevik.changtingkit.core.play.PlayProxy.Status tsStatus = playProxy.getStatus();
                    boolean isTsPlaying = tsStatus == cn.zenrevik.changtingkit.core.play.PlayProxy.Status.PLAYING;
                    if (isTsPlaying) {
                        PlayManager.getInstance().pause();
                        setPauseByUser(true);
                    } else {
                        continuePlay(type, ContinuePlayFrom.KW_PLAY_CONTROLLER_PLAY_PAUSE_TS);
                    }
                    break;
                case 5:
                    FmPlayer playDelegate = PlayerManager.getPlayDelegate();
                    PlayDelegate.Status fmStatus = playDelegate.getStatus();
                    boolean isFmPlaying = fmStatus == PlayDelegate.Status.PLAYING;
                    if (isFmPlaying) {
                        playDelegate.pause();
                        setPauseByUser(true);
                    } else {
                        continuePlay(type, ContinuePlayFrom.KW_PLAY_CONTROLLER_PLAY_PAUSE_FM);
                    }
                    break;
            }
        }
    }

    public void playPre(int playFrom) {
        playPreWithType(playFrom, false);
    }

    public void resetVolume() {
        PlayerManager.getSettingsHelper().reset();
    }

    /**
     * The ad check comes before the karaoke reset here, the opposite order from playNextWithType.
     */
    public void playPreWithType(int playFrom, boolean appendWhenNull) {
        if (!AdStatus.INSTANCE.isPlayAllowed()) {
            Logger.info("KwPlayController", "playPre tme audio Ad");
            return;
        }
        KaraokeManger.INSTANCE.resetKaraoke();
        PlayerStateManager mPlayMode = PlayerStateManager.getInstance();
        PlayerState state = mPlayMode.getPlayerState();
        if (state.getContent() == null) {
            if (appendWhenNull) {
                playGuessHobby();
            } else if (KwApp.isMainActivityShowing()) {
                ToastUtil.postToastForced(KwApp.getInstance().getString(R.string.none_music_playing_toast));
            }
        } else {
            TrafficUtils.INSTANCE.setQualityToastPending(false);

            PlayFrom temp = fromCode(playFrom);
            if (temp != null) {
                mPlayMode.notifyPlayFrom(11, temp);
            }
            runAfterFocus(() -> playPreByState(state, playFrom));
        }
    }

    // ======================== 继续播放 ========================

    public void continuePlay(int playType, ContinuePlayFrom continuePlayFrom) {
        Logger.info("KwPlayController", "continuePlay " + playType + ",from:" + continuePlayFrom);
        // The helper is called with the play type before the focus gate, so it runs even when
        // focus is refused.
        PlaybackControlHelper.INSTANCE.pausePlayback(playType);
        runAfterFocus(() -> continuePlayByType(playType, continuePlayFrom));
    }

    public void playRadioTrack(int id, String playlistId, String playlistTitle, int playFrom) {
        if (!AdStatus.INSTANCE.isPlayAllowed()) {
            Logger.info("KwPlayController", "tme audio Ad");
            return;
        }
        runAfterFocus(() -> playRadio(id, playlistId, playlistTitle, playFrom));
    }

    public void continuePlayCurrent(ContinuePlayFrom continuePlayFrom) {
        PlayerStateManager mPlayMode = PlayerStateManager.getInstance();
        PlayerState state = mPlayMode.getPlayerState();
        // The repeat mode is read without checking for content, so an unsupported mode is only
        // logged by continuePlayByType.
        int type = state.getRepeatMode();
        continuePlay(type, continuePlayFrom);
    }

    public void playBookChapter(BookBean book, List<ChapterBean> chapters, int pos) {
        playBookChapterAt(book, chapters, pos, 0);
    }

    /**
     * Source 0 is passed straight through to PlayManager.playBook without conversion.
     */
    public void playBookChapterAt(BookBean book, List<ChapterBean> chapters, int pos, int playFrom) {
        playBookWithFlag(book, chapters, pos, playFrom, false);
    }

    public void playBookWithFlag(BookBean book, List<ChapterBean> chapters, int pos, int playFrom, boolean fromQuality) {
        // The quality-toast flag is cleared before the ad check. fromQuality is also written to
        // the download preference on every book play, before the focus gate.
        TrafficUtils.INSTANCE.setQualityToastPending(false);
        if (!AdStatus.INSTANCE.isPlayAllowed()) {
            Logger.info("KwPlayController", "playPre tme audio Ad");
            return;
        }
        setTsDownload(fromQuality);
        runAfterFocus(() -> playBook(book, chapters, pos, playFrom));
    }

    // ======================== 其他调用名 ========================
    // The player's state manager and the pages call the methods above under these names.

    public void onPlayStarted(String reason) {
        // Once playback has really started, any parked task is dropped, so a later focus gain
        // cannot start it a second time.
        clearDelayedFocusTask(reason);
    }

    /** A song that needs super VIP stops karaoke, which needs it, and replays. */
    public void onNeedSuperVip() {
        replayWithoutKaraoke();
    }

    public void replay(Music music, int pos, int playFrom) {
        playMusicAtPos(music, pos, playFrom);
    }

    public void play(List<Music> musics, int pos) {
        replacePlaylistAndPlay(musics, pos);
    }

    public void reloadMusic(Music music) {
        playMusic(music);
    }

    /** Turns the super sound effect off; the caller applies the switch afterwards. */
    public void disableSuperSound() {
        PreferenceStore.putBoolean("appconfig", "key_galaxy_effect_switcher", false, true);
    }

    public void pause() {
        pauseByUser();
    }

    public void resume(ContinuePlayFrom continuePlayFrom) {
        continuePlayCurrent(continuePlayFrom);
    }

    public void pausePlay(int playType) {
        pauseByType(playType);
    }

    public void resumePlay(int playType, ContinuePlayFrom continuePlayFrom) {
        continuePlay(playType, continuePlayFrom);
    }

    public void playPrevious(int playFrom) {
        playPre(playFrom);
    }

    public void togglePlayPause() {
        togglePlay();
    }

    public void setPlayBookChapterAt(BookBean book, List<ChapterBean> chapters, int pos, int playFrom) {
        playBookChapterAt(book, chapters, pos, playFrom);
    }

    public void setPlayQuality(int quality) {
        setQuality(quality);
    }

    /**
     * Always 0, because it forwards to getDefaultMode.
     */
    public int getPositionOffset() {
        return getDefaultMode();
    }
}
