/*
 * Holds the one shared play state (list, index, playing song, status and play mode) and drives the
 * play service's proxy from it. Commands need the proxy, which isInitialized binds on first use;
 * that same step restores the saved list and index. Reports from the proxy come in through the
 * PlayDelegate methods, move to the main thread through onMain, update status and reach listeners
 * through notifyListeners. While status is PLAYING, a one-second tick publishes and saves the
 * position and ends trials. listObserver keeps index on the right song when songs leave the
 * playing list.
 */
package app.playcontrol;

import android.app.Activity;
import android.media.AudioAttributes;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Random;

import app.player.AudioDataListener;
import app.player.KaraokePlayerListener;
import app.player.event.EmptyPlaylistListener;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.MusicList;
import cn.zenrevik.base.bean.MusicQuality;
import cn.zenrevik.base.util.MusicStateUtils;
import cn.zenrevik.bean.ErrorExtraInfo;
import cn.zenrevik.bean.PlayContent;
import cn.zenrevik.kwmusiccar.ui.MainActivity;
import cn.zenrevik.kwmusiccar.ui.dialog.DialogUtils;
import cn.zenrevik.kwmusiccar.ui.dialog.ReLoginDialog;
import cn.zenrevik.mod.userinfo.InvalidSidHandler;
import cn.zenrevik.service.MainService;
import cn.zenrevik.service.PlayDelegate;
import cn.zenrevik.service.PlayProxy;
import cn.zenrevik.unkeep.base.bean.PauseLevel;
import cn.zenrevik.unkeep.base.bean.PlayFrom;
import cn.zenrevik.unkeep.mod.playcontrol.karaoke.RestPlaySrc;
import event.EventBus;
import event.EventKeys;
import kotlin.Unit;
import lists.MusicListStore;
import logging.Logger;
import player.MusicPlayControl;
import prefs.PreferenceStore;

/**
 * The song player. It plays the songs of a music list through the play service's song player
 * (type 1 of the play proxy), hears back as its PlayDelegate, moves on at the end of a song as the
 * play mode says, and tells the play control listeners (EventKeys.PLAY_CONTROL) what happens.
 * The current list, index and position are kept in the "PlayControl" preferences, so that
 * continuePlay resumes where the app stopped. Callbacks and commands run on the main thread.
 */
public final class PlayControlImpl implements MusicPlayControl, playctl.PlayControl, PlayDelegate {
    private static final String TAG = "PlayControlImpl";
    private static final String SECTION = "PlayControl";
    private static final int DELEGATE_ID = 1;
    private static final int TICK_MS = 1000;
    /**
     * Built eagerly when the class loads, so the saved play mode is read and listObserver attached
     * before any caller gets the instance.
     */
    private static final PlayControlImpl INSTANCE = new PlayControlImpl();

    /**
     * Every tick and every report from another thread is posted here, so state changes happen on
     * the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Random random = new Random();
    /**
     * Reschedules itself only while status is PLAYING, so the chain ends by itself at the first
     * run after any other status is set.
     */
    private final Runnable progressTick = new Runnable() {
        @Override
        public void run() {
            if (status == PlayProxy.Status.PLAYING) {
                final int pos = getCurrentPos();
                final int buffer = getBufferPos();
                notifyListeners(l -> l.onRangeChanged(pos, buffer));
                // Saved every tick, so a later continuePlay resumes at most about one second
                // behind where the song stopped.
                PreferenceStore.putInt(SECTION, "CurPos", pos, false);
                // Example: a trial whose linkRetry is 30000 on a 240000 song has end 30000; the
                // first tick at or after 30000 stops it.
                if (isAuditionMode() && pos >= getEndPos()) {
                    // a trial stops at its end; the listeners prompt to buy and play the next song
                    stop();
                    notifyListeners(l -> l.onMuteChanged(true));
                    return;
                }
                mainHandler.postDelayed(this, TICK_MS);
            }
        }
    };

    /**
     * Songs taken out of the playing list: the index follows the current song; when that song went,
     * the song now in its place becomes current, and plays if it was playing (none left: stop).
     */
    private final EmptyPlaylistListener listObserver = new EmptyPlaylistListener() {
        @Override
        public void onListDiff(String name, List<Music> removed, List<Music> added) {
            MusicList l = list;
            // Only removals from the list that is playing matter; additions alone or other lists
            // leave the state alone.
            if (l == null || removed.isEmpty() || !name.equals(l.getName())) {
                return;
            }
            // Looks up the playing song object in the changed list; -1 means it was one of those
            // removed.
            int at = l.indexOf(playing);
            // The current song is gone while it was playing or buffering, or the list is now
            // empty: play the song now in its place, or stop.
            if (at < 0 && (l.isEmpty() || status == PlayProxy.Status.PLAYING || status == PlayProxy.Status.BUFFERING)) {
                // Example: index 4 in a list cut to 3 songs gives 4 % 3 = 1; an empty list stops
                // before the modulo, so it never divides by zero.
                if (l.isEmpty() || !play(l, index % l.size(), 0)) {
                    stop();
                }
                return;
            }
            // Here the list is not empty. A surviving song keeps its new position; a removed song
            // that was paused or stopped is replaced by the one in its place, without playing it.
            index = at >= 0 ? at : index % l.size();
            playing = l.get(index);
            save();
        }
    };

    /**
     * Null until isInitialized finds the service's proxy; every command that uses it checks this
     * first or goes through isInitialized.
     */
    private PlayProxy proxy;
    private MusicList list;
    /**
     * -1 until a list is played or restored.
     */
    private int index = -1;
    /**
     * The song object being played; listObserver finds the current song by it after the list
     * changes.
     */
    private Music playing;
    /**
     * Volatile so a read on any thread sees the latest status written on the main thread.
     */
    private volatile PlayProxy.Status status = PlayProxy.Status.INIT;
    /**
     * 0 repeats one song, 1 plays to the end of the list, 2 loops the list, 3 shuffles (see
     * nextIndex).
     */
    private int playMode;
    private PlayFrom playFrom = PlayFrom.OTHER;
    private boolean karaoke;
    private boolean cloudSource;
    private boolean interceptPlay;
    private boolean voiceTipPlaying;
    private int tryEndPauseTime;
    /**
     * The saved position shown and resumed from until the proxy reports; play resets it to 0.
     */
    private int restorePos;

    private PlayControlImpl() {
        // With nothing saved, the mode is 2, looping the list.
        playMode = PreferenceStore.getInt(SECTION, "PlayMode", 2);
        EventBus.getInstance().attach(EventKeys.MUSIC_LIST, listObserver);
    }

    public static PlayControlImpl getInstance() {
        return INSTANCE;
    }

    /**
     * Ready once the play service's proxy exists; the first time, the last list and index are
     * restored (not played).
     */
    public synchronized boolean isInitialized() {
        // Binds only once; synchronized so two threads that call at the same time cannot both set
        // the delegate and restore.
        if (proxy == null) {
            PlayProxy p = MainService.getPlayProxy();
            if (p == null) {
                return false;
            }
            proxy = p;
            // From here on the proxy's reports arrive at this object's PlayDelegate methods.
            proxy.setPlayDelegate(this);
            restore();
        }
        return true;
    }

    /** Starts the play service when it is not running; its proxy is taken up once bound. */
    public void prepare() {
        if (!MainService.isConnected()) {
            MainService.start();
        }
    }

    private void restore() {
        MusicList saved = MusicListStore.getInstance().getList(PreferenceStore.getString(SECTION, "CurListName", ""));
        int savedIndex = PreferenceStore.getInt(SECTION, "CurIndex", -1);
        // Keeps a list already chosen before binding, and drops a saved index that no longer fits
        // the stored list, for example index 7 in a list now of 5.
        if (list == null && saved != null && savedIndex >= 0 && savedIndex < saved.size()) {
            list = saved;
            index = savedIndex;
            playing = saved.get(savedIndex);
            restorePos = PreferenceStore.getInt(SECTION, "CurPos", 0);
        }
    }

    /**
     * Only the list name and index; the position is saved apart, by the tick and on pause, stop
     * and completion.
     */
    private void save() {
        PreferenceStore.putString(SECTION, "CurListName", list == null ? "" : list.getName(), false);
        PreferenceStore.putInt(SECTION, "CurIndex", index, false);
    }

    // ------------------------------------------------------------ list and song

    @Override
    public MusicList getNowPlayingList() {
        return list;
    }

    @Override
    public MusicList getMusicList() {
        return list;
    }

    @Override
    public MusicList getNowPlayingMusicList() {
        return list;
    }

    @Override
    public MusicList getCurrentList() {
        return list;
    }

    @Override
    public MusicList currentList() {
        return list;
    }

    @Override
    public MusicList getPlayList() {
        return list;
    }

    @Override
    public Music getNowPlayingMusic() {
        MusicList l = list;
        return l == null ? null : l.get(index);
    }

    @Override
    public Music getCurrentMusic() {
        return getNowPlayingMusic();
    }

    @Override
    public int getPlayIndex() {
        return index;
    }

    @Override
    public int getNowPlayingIndex() {
        return index;
    }

    @Override
    public int getCurrentIndex() {
        return index;
    }

    // ------------------------------------------------------------ playing

    /** Plays the song at index of the list from position; false when there is none. */
    @Override
    public boolean play(MusicList musicList, int songIndex, int position) {
        // isInitialized comes last, so a bad list or index never binds the proxy, while a valid
        // request binds it on the spot.
        if (musicList == null || musicList.get(songIndex) == null || !isInitialized()) {
            return false;
        }
        if (interceptPlay) {
            notifyListeners(l -> l.onError(PlayDelegate.ErrorCode.INTERCEPT_BY_USER));
            return false;
        }
        // The list, index and saved state change before the proxy is asked, so they stay changed
        // even when proxy.play returns false.
        list = musicList;
        index = songIndex;
        restorePos = 0;
        save();
        final Music music = playing = musicList.get(songIndex);
        // INIT makes getCurrentPos and getDuration use the fallbacks until the proxy reports the
        // new song.
        status = PlayProxy.Status.INIT;
        notifyListeners(l -> l.onMusicChanged(music));
        PlayContent content = MusicStateUtils.toPlayContent(music);
        // A negative start position is raised to 0.
        content.continuePos = Math.max(0, position);
        return proxy.play(content);
    }

    @Override
    public boolean playListAt(MusicList musicList, int songIndex, int position) {
        return play(musicList, songIndex, position);
    }

    /** Resumes a paused song, or plays the current song again from where it was. */
    @Override
    public boolean playWithFlag(boolean autoPlay) {
        if (status == PlayProxy.Status.PAUSE && proxy != null) {
            final MusicList current = list;
            final int at = index;
            // The fallback replays the song that was current at the call, from the start, in case
            // the proxy cannot resume.
            return proxy.resume(() -> play(current, at, 0));
        }
        // After a restore, restorePos is the saved position, so the app resumes where it stopped;
        // after any play it is 0.
        return list != null && play(list, index, restorePos);
    }

    @Override
    public boolean continuePlay() {
        return playWithFlag(true);
    }

    @Override
    public boolean playNext() {
        // byUser is true, so a user skip in modes 0 and 1 moves on and wraps instead of repeating
        // or stopping.
        int next = nextIndex(true);
        return next >= 0 && play(list, next, 0);
    }

    @Override
    public boolean playPre() {
        MusicList l = list;
        if (l == null || l.isEmpty()) {
            return false;
        }
        // Example: index 0 in 5 songs gives (0 - 1 + 5) % 5 = 4, wrapping to the last song.
        int pre = playMode == 3 ? random.nextInt(l.size()) : (index - 1 + l.size()) % l.size();
        return play(l, pre, 0);
    }

    /**
     * The index after the current song: the same one (mode 0, at the end of a song only), the
     * next one (mode 1 stops after the last), the next one in a loop (mode 2), or a random one
     * (mode 3). -1 when nothing follows.
     */
    int nextIndex(boolean byUser) {
        MusicList l = list;
        if (l == null || l.isEmpty()) {
            return -1;
        }
        int size = l.size();
        // Example with 5 songs at index 4: mode 1 gives 0 for a user skip and -1 at the end of the
        // song, so playback stops; mode 0 at the end gives 4 again. Any mode other than 0, 1 or 3
        // takes the loop branch, which includes a value read unchecked from preferences.
        switch (playMode) {
            case 0:
                return byUser ? (index + 1) % size : index;
            case 1:
                return index + 1 < size ? index + 1 : (byUser ? 0 : -1);
            case 3:
                return random.nextInt(size);
            default:
                return (index + 1) % size;
        }
    }

    @Override
    public boolean pause() {
        return pauseWithLevel(PauseLevel.PAUSE_USER);
    }

    @Override
    public boolean pauseWithLevel(PauseLevel level) {
        Logger.info(TAG, "pause " + level);
        // The level is only logged. Status does not change here; it becomes PAUSE when the proxy
        // reports the pause in onPlayStateChanged.
        return proxy != null && (status == PlayProxy.Status.PLAYING || status == PlayProxy.Status.BUFFERING)
                && proxy.pause();
    }

    @Override
    public boolean stop() {
        // Cancels the tick first, so it cannot save a position or end a trial after stopping.
        mainHandler.removeCallbacks(progressTick);
        if (proxy == null) {
            return false;
        }
        // Saved before status changes: getCurrentPos returns restorePos instead of the proxy's
        // position only while status is INIT.
        PreferenceStore.putInt(SECTION, "CurPos", getCurrentPos(), false);
        status = PlayProxy.Status.STOP;
        return proxy.stop();
    }

    @Override
    public boolean stop(String reason, boolean release) {
        Logger.info(TAG, "stop " + reason);
        return stop();
    }

    @Override
    public boolean seek(int position) {
        boolean sought = proxy != null && proxy.seek(position);
        if (sought) {
            // Listeners hear only of seeks that the proxy accepted.
            notifyListeners(l -> l.onIndexChanged(position));
        }
        return sought;
    }

    @Override
    public boolean seekTo(int position, RestPlaySrc src) {
        return restartAt(position, src);
    }

    /** Seeks a playing song; a paused or stopped song is played again from there. */
    @Override
    public boolean restartAt(int position, RestPlaySrc src) {
        // Only PLAYING seeks in place; buffering, paused and stopped songs start again at the
        // position through play.
        if (status == PlayProxy.Status.PLAYING) {
            return seek(position);
        }
        return list != null && play(list, index, position);
    }

    // ------------------------------------------------------------ state

    @Override
    public boolean isReady() {
        return isInitialized();
    }

    @Override
    public PlayProxy.Status getStatus() {
        return status;
    }

    @Override
    public int getCurrentPos() {
        // Before binding, or while a new song opens, the saved position stands in; after a restore
        // the saved spot shows before anything plays.
        if (proxy == null || status == PlayProxy.Status.INIT) {
            return restorePos;
        }
        return proxy.getCurrentPos();
    }

    @Override
    public int getCurrentPosition() {
        return getCurrentPos();
    }

    @Override
    public int getDuration() {
        if (proxy != null && status != PlayProxy.Status.INIT) {
            int duration = proxy.getDuration();
            if (duration > 0) {
                return duration;
            }
        }
        Music music = getNowPlayingMusic();
        // Falls back to the song's own duration times 1000, so 215 gives 215000, matching the
        // proxy's unit.
        return music == null ? 0 : music.duration * 1000;
    }

    @Override
    public int getBufferPos() {
        return proxy == null ? 0 : proxy.getBufferPos();
    }

    @Override
    public int getStartPos() {
        return 0;
    }

    /** Where playback must end: a trial at the end that its play link gives, other songs at their end. */
    @Override
    public int getEndPos() {
        int duration = getDuration();
        // isAuditionMode already ensures a current song, so the calls below it get a song. A
        // linkRetry of 0 or less leaves the full duration as the end.
        if (isAuditionMode() && getNowPlayingMusic().linkRetry > 0) {
            return Math.min(duration, getNowPlayingMusic().linkRetry);
        }
        return duration;
    }

    @Override
    public int getAudioSessionId() {
        return proxy == null ? 0 : proxy.getAudioSessionId();
    }

    @Override
    public int getPlayerType() {
        return cn.zenrevik.base.util.DeviceUtils2.getDefaultPlayerType();
    }

    @Override
    public int getPlayMode() {
        return playMode;
    }

    @Override
    public void setPlayMode(int mode) {
        // Out of range values such as 4 or -1 are ignored, leaving the mode unchanged.
        if (mode >= 0 && mode <= 3) {
            playMode = mode;
            PreferenceStore.putInt(SECTION, "PlayMode", mode, false);
        }
    }

    @Override
    public void setPlayFrom(PlayFrom playFrom) {
        this.playFrom = playFrom;
    }

    // ------------------------------------------------------------ options

    @Override
    public boolean isKaraoke() {
        return karaoke;
    }

    @Override
    public boolean isKaraokeOpen() {
        return karaoke;
    }

    @Override
    public boolean isPlayKaraoke() {
        // Needs the switch on and an accompaniment resource on the current song; either alone is
        // not enough.
        return karaoke && hasBcms(getNowPlayingMusic());
    }

    @Override
    public void setKaraoke(boolean open, String src) {
        Logger.info(TAG, "setKaraoke " + open + " src:" + src);
        // Only the flag changes; the song playing now is not restarted.
        karaoke = open;
    }

    @Override
    public boolean isPlayCloudSource() {
        return cloudSource;
    }

    @Override
    public void setCloudSource(boolean cloudSource) {
        this.cloudSource = cloudSource;
    }

    /** The current song plays as a time-limited trial. */
    @Override
    public boolean isAuditionMode() {
        Music music = getNowPlayingMusic();
        return music != null && music.trialFlag;
    }

    /** The song has an accompaniment (karaoke) file. */
    @Override
    public boolean hasBcms(Music music) {
        return music != null && music.getResource(MusicQuality.BCMS) != null;
    }

    /** While set, the next play request is refused with INTERCEPT_BY_USER. */
    @Override
    public void setInterceptPlay(boolean intercept) {
        interceptPlay = intercept;
    }

    @Override
    public void setVoiceTipPlaying(boolean playing) {
        voiceTipPlaying = playing;
    }

    @Override
    public void setTryEndPauseTime(int seconds) {
        tryEndPauseTime = seconds;
    }

    @Override
    public void setPlayerVolumeRate(float rate) {
        // Before the proxy is bound these setters do nothing, and the value is not kept for later.
        if (proxy != null) {
            proxy.setPlayerVolumeRate(rate);
        }
    }

    @Override
    public void setFFTDataEnable(boolean enable) {
        if (proxy != null) {
            proxy.setFFTDataEnable(enable);
        }
    }

    @Override
    public void setAudioAttributes(AudioAttributes attributes) {
        if (proxy != null) {
            proxy.setAudioAttributes(attributes);
        }
    }

    // ------------------------------------------------------------ the play service's reports

    private interface Notice {
        /**
         * One call on one listener; notifyListeners wraps it for the bus.
         */
        void send(KaraokePlayerListener listener);
    }

    private void notifyListeners(final Notice notice) {
        // Posts under EventKeys.PLAY_CONTROL; the bus runs call, which applies the notice to the
        // callback's ob.
        EventBus.getInstance().post(EventKeys.PLAY_CONTROL, new EventBus.EventCallback<KaraokePlayerListener>() {
            @Override
            public void call() {
                notice.send(ob);
            }
        });
    }

    private void onMain(Runnable r) {
        // Already on the main thread it runs at once, keeping the order with the command that
        // caused the report; from other threads it is queued.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mainHandler.post(r);
        }
    }

    /** Before the start: the song is being opened; during play: it waits for data. */
    @Override
    public void onBufferStart() {
        onMain(() -> {
            final Music music = getNowPlayingMusic();
            // A song that was playing now stalls and listeners get onResumed; any other status
            // with a song means a song is opening.
            if (status == PlayProxy.Status.PLAYING) {
                status = PlayProxy.Status.BUFFERING;
                notifyListeners(KaraokePlayerListener::onResumed);
            } else if (music != null) {
                status = PlayProxy.Status.BUFFERING;
                notifyListeners(l -> l.onMusicStateChanged(music, false));
            }
        });
    }

    @Override
    public void onBufferProgress(int percent, int dwSpeed) {
        onMain(() -> {
            notifyListeners(l -> l.onProgressUpdate(percent));
            // A buffer that reaches 100% ends buffering: status returns to PLAYING and listeners
            // get onFinished.
            if (percent >= 100 && status == PlayProxy.Status.BUFFERING) {
                status = PlayProxy.Status.PLAYING;
                notifyListeners(KaraokePlayerListener::onFinished);
            }
        });
    }

    /** The song really started: it is ready (with its duration), it played, it runs. */
    @Override
    public void onPrepared() {
        onMain(() -> {
            final Music music = getNowPlayingMusic();
            status = PlayProxy.Status.PLAYING;
            if (music != null) {
                music.setCurPlayQuality(MusicQuality.values()[MusicStateUtils.getQualityIndex(music)], "play");
                EventBus.getInstance().post(EventKeys.PLAY_CONTROL, new EventBus.EventCallback<AudioDataListener>() {
                    @Override
                    public void call() {
                        ob.onMusicDuration(music, 1);
                    }
                });
                notifyListeners(l -> l.onMusicRemoved(music));
            }
            // Starts the one-second tick that publishes, saves and trial-checks the position.
            startTicking();
        });
    }

    @Override
    public void onPlayStateChanged(boolean isPlay, String msg) {
        onMain(() -> {
            if (isPlay) {
                status = PlayProxy.Status.PLAYING;
                notifyListeners(KaraokePlayerListener::onStarted);
                startTicking();
            } else {
                // The position is saved on pause, so a restart of the app resumes here.
                status = PlayProxy.Status.PAUSE;
                mainHandler.removeCallbacks(progressTick);
                PreferenceStore.putInt(SECTION, "CurPos", getCurrentPos(), false);
                notifyListeners(KaraokePlayerListener::onPaused);
            }
        });
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onProgress(int currPos, int duration, int playPercent) {
        // Forwards the reported position together with the proxy's current buffer position.
        onMain(() -> notifyListeners(l -> l.onRangeChanged(currPos, getBufferPos())));
    }

    /** A song that played to its end is followed as the play mode says. */
    @Override
    public void onCompletion() {
        onMain(() -> {
            status = PlayProxy.Status.STOP;
            mainHandler.removeCallbacks(progressTick);
            // Resets the saved position to 0, so a continuePlay after a song that ended starts the
            // next one from the beginning.
            PreferenceStore.putInt(SECTION, "CurPos", 0, false);
            int next = nextIndex(false);
            // With -1 (mode 1 after the last song) playback ends there and listeners are not told
            // onPlayNext.
            if (next >= 0) {
                notifyListeners(KaraokePlayerListener::onPlayNext);
                play(list, next, 0);
            }
        });
    }

    @Override
    public void onPlayEnd() {
    }

    @Override
    public void onPlayFinished() {
        onMain(() -> {
            // Stops the tick without saving a position and without moving to another song.
            status = PlayProxy.Status.STOP;
            mainHandler.removeCallbacks(progressTick);
        });
    }

    @Override
    public void onSourceChanged(String url) {
        Logger.info(TAG, "source now " + url);
    }

    @Override
    public void onIndexChanged(int newIndex) {
    }

    @Override
    public void onPlayError(int errorCode, ErrorExtraInfo extraInfo) {
        onMain(() -> {
            status = PlayProxy.Status.STOP;
            mainHandler.removeCallbacks(progressTick);
            PlayDelegate.ErrorCode[] codes = PlayDelegate.ErrorCode.values();
            // The code is taken as the ordinal of ErrorCode; out of range values such as -1 or 999
            // become UNKNOWN.
            final PlayDelegate.ErrorCode code = errorCode >= 0 && errorCode < codes.length
                    ? codes[errorCode] : PlayDelegate.ErrorCode.UNKNOWN;
            notifyListeners(l -> l.onError(code));
        });
    }

    @Override
    public void AntiStealing_InvalidSid(int errorCode, int reason) {
        Logger.warn(TAG, "session refused: " + errorCode + " " + reason);
        // InvalidSidHandler decides whether play can go on; only when it cannot, a relogin dialog
        // is shown on the main thread, once, on the active activity, and its action opens the
        // login dialog.
        InvalidSidHandler.INSTANCE.AntiStealing_InvalidSid(errorCode, reason, canContinue -> onMain(() -> {
            Activity activity = MainActivity.getActiveInstance();
            if (!canContinue && activity != null && !ReLoginDialog.ReLoginDialogHelper.isShowing()) {
                ReLoginDialog.ReLoginDialogHelper.show(activity, "星河提示", "您的登录信息失效了，请重新登录", () -> {
                    DialogUtils.showLoginDialog(activity);
                    return Unit.INSTANCE;
                });
            }
        }));
    }

    @Override
    public void onVisualizerData(final double[] freq, final double[] spect) {
        // Unlike the other reports, this is posted directly instead of through onMain.
        EventBus.getInstance().post(EventKeys.PLAY_CONTROL, new EventBus.EventCallback<AudioDataListener>() {
            @Override
            public void call() {
                ob.onSpectrumData(freq, spect);
            }
        });
    }

    private void startTicking() {
        // Removing any pending tick first keeps a single tick chain; the first tick comes one
        // second later.
        mainHandler.removeCallbacks(progressTick);
        mainHandler.postDelayed(progressTick, TICK_MS);
    }
}
