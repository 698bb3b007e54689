/*
 * Decides when to pop up the offline play-cache dialog during playback trouble. Three listeners,
 * registered by init, restart or cancel one shared countdown as network and player events arrive.
 * Buffering or pre-start begins a 10 s wait; going offline, or pausing or failing while offline,
 * begins a 15 s wait; recovery or real playback stops it and closes any open dialog. When the
 * countdown expires, canShowPlayCache checks play state, cached song count and frequency limits
 * kept in preferences before the dialog opens. All state is static and reached through INSTANCE.
 */
package app.activity;

import android.app.Dialog;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.util.KwDate;
import cn.zenrevik.base.util.NetworkUtils;
import cn.zenrevik.base.util.ViewScroller;
import cn.zenrevik.kwmusiccar.ui.dialog.DialogUtils;
import cn.zenrevik.kwmusiccar.util.WeakNetTipsUtils;
import cn.zenrevik.mod.playcontrol.PlayerStateManager;
import cn.zenrevik.service.PlayDelegate;
import cn.zenrevik.service.PlayProxy;
import cn.zenrevik.unkeep.base.bean.PlayCacheType;

import account.PlayerManager;
import logging.Logger;
import prefs.PreferenceStore;
import app.message.MessageBus;
import app.message.MessageType;
import app.player.CompositeListener;
import app.player.event.EmptyPlayerListener;
import app.player.event.EmptyStateListener;
import fenralix.FenraLixObserverAdapter;
import event.EventBus;
import event.EventKeys;

import java.util.List;

public final class PlayCacheUtils {
    /**
     * Active countdown, null when stopped. Listeners test for null so they don't restart a wait
     * that is already running.
     */
    private static ViewScroller timer;
    /**
     * Last dialog shown, kept so listeners can cancel it when playback recovers.
     */
    private static Dialog cacheDialog;
    /**
     * Start of the current countdown, read on each timer tick.
     */
    private static long lastStartTime;
    private static final String TAG = "PlayCacheUtils";
    private static final long checkDelayMs = 15000L;
    private static final long prepareDelayMs = 10000L;
    /**
     * One hour between dialogs.
     */
    private static final long showIntervalMs = 3600000L;
    /**
     * Only a count above this is rejected, so stored counts 0, 1 and 2 still pass.
     */
    private static final int maxDailyShows = 2;
    private static final int minSongCount = 3;
    /**
     * Suffixes appended to today's date string to form per-day preference keys.
     */
    private static final String dontRemindKeySuffix = "selectKey";
    private static final String dailyCountKeySuffix = "numKey";

    private static final CompositeListener networkListener = new EmptyStateListener() {
        @Override
        public void onNetworkStateChanged(boolean hasNetwork, boolean isWifi) {
            // Uses current availability rather than the callback arguments.
            if (NetworkUtils.isAvailable()) {
                Logger.info(TAG, "网络变化有网络 -- 取消定时器");
                stopTimer(PlayCacheUtils.INSTANCE);
                Dialog dialog = PlayCacheUtils.INSTANCE.getCacheDialog();
                if (dialog != null) {
                    dialog.cancel();
                }
            } else {
                Logger.info(TAG, "网络变化无网络 -- 启动定时器");
                // Restarts even if a countdown is running, so each offline notification pushes the
                // 15 s wait back.
                startTimer(PlayCacheUtils.INSTANCE, PlayCacheUtils.INSTANCE.getCheckDelayMs());
            }
        }
    };

    private static final EmptyPlayerListener playControlObserver = new EmptyPlayerListener() {
        @Override
        public void onPaused() {
            // Starts a wait only when offline and idle, so a countdown already under way is never
            // reset.
            if (!NetworkUtils.isAvailable() && PlayCacheUtils.INSTANCE.getTimer() == null) {
                Logger.info(PlayCacheUtils.INSTANCE.getTag(), "IPlayControlObserver_Pause to stopTimer");
                startTimer(PlayCacheUtils.INSTANCE, PlayCacheUtils.INSTANCE.getCheckDelayMs());
            }
        }

        @Override
        public void onResumed() {
            Logger.info(PlayCacheUtils.INSTANCE.getTag(), "IPlayControlObserver_WaitForBuffering to startTimer");
            // Unconditional: each resume resets the countdown to 10 s.
            startTimer(PlayCacheUtils.INSTANCE, PlayCacheUtils.INSTANCE.getPrepareDelayMs());
        }

        @Override
        public void onFinished() {
            Logger.info(PlayCacheUtils.INSTANCE.getTag(), "IPlayControlObserver_WaitForBufferingFinish to stopTimer");
            stopTimer(PlayCacheUtils.INSTANCE);
            Dialog dialog = PlayCacheUtils.INSTANCE.getCacheDialog();
            if (dialog != null) {
                dialog.cancel();
            }
        }

        @Override
        public void onMusicRemoved(Music music) {
            Logger.info(PlayCacheUtils.INSTANCE.getTag(), "IPlayControlObserver_RealPlay to stop");
            stopTimer(PlayCacheUtils.INSTANCE);
            Dialog dialog = PlayCacheUtils.INSTANCE.getCacheDialog();
            if (dialog != null) {
                dialog.cancel();
            }
        }

        @Override
        public void onError(PlayDelegate.ErrorCode errorCode) {
            if (!NetworkUtils.isAvailable() && PlayCacheUtils.INSTANCE.getTimer() == null) {
                Logger.info(PlayCacheUtils.INSTANCE.getTag(), "IPlayControlObserver_PlayFailed to stopTimer");
                startTimer(PlayCacheUtils.INSTANCE, PlayCacheUtils.INSTANCE.getCheckDelayMs());
            }
        }

        @Override
        public void onMusicStateChanged(Music music, boolean isRealPlay) {
            Logger.info(PlayCacheUtils.INSTANCE.getTag(), "IPlayControlObserver_PreStart to startTimer");
            startTimer(PlayCacheUtils.INSTANCE, PlayCacheUtils.INSTANCE.getPrepareDelayMs());
        }
    };

    private static final FenraLixObserverAdapter fenraLixControlObserver = new FenraLixObserverAdapter() {
        @Override
        public void onPlayFailed(cn.zenrevik.changtingkit.service.PlayDelegate.ErrorCode errorCode, long status, long errorCode2) {
            // Same offline-and-idle rule as the player listener's error case.
            if (!NetworkUtils.isAvailable() && PlayCacheUtils.INSTANCE.getTimer() == null) {
                Logger.info(PlayCacheUtils.INSTANCE.getTag(), "CTIPlayControlObserver_PlayFailed to stopTimer");
                startTimer(PlayCacheUtils.INSTANCE, PlayCacheUtils.INSTANCE.getCheckDelayMs());
            }
        }

        @Override
        public void onPause() {
            if (!NetworkUtils.isAvailable() && PlayCacheUtils.INSTANCE.getTimer() == null) {
                Logger.info(PlayCacheUtils.INSTANCE.getTag(), "CTIPlayControlObserver_Pause to stopTimer");
                startTimer(PlayCacheUtils.INSTANCE, PlayCacheUtils.INSTANCE.getCheckDelayMs());
            }
        }

        @Override
        public void onPreStart(boolean isRealPlay) {
            Logger.info(PlayCacheUtils.INSTANCE.getTag(), "CTIPlayControlObserver_PreStart to startTimer");
            startTimer(PlayCacheUtils.INSTANCE, PlayCacheUtils.INSTANCE.getPrepareDelayMs());
            // Pre-start both restarts the 10 s wait and closes any open dialog.
            Dialog dialog = PlayCacheUtils.INSTANCE.getCacheDialog();
            if (dialog != null) {
                dialog.cancel();
            }
        }

        @Override
        public void onWaitForBuffering() {
            Logger.info(PlayCacheUtils.INSTANCE.getTag(), "CTIPlayControlObserver_WaitForBuffering to startTimer");
            startTimer(PlayCacheUtils.INSTANCE, PlayCacheUtils.INSTANCE.getPrepareDelayMs());
        }

        @Override
        public void onWaitForBufferingFinish() {
            Logger.info(PlayCacheUtils.INSTANCE.getTag(), "CTIPlayControlObserver_WaitForBufferingFinish to stopTimer");
            stopTimer(PlayCacheUtils.INSTANCE);
            Dialog dialog = PlayCacheUtils.INSTANCE.getCacheDialog();
            if (dialog != null) {
                dialog.cancel();
            }
        }

        @Override
        public void onRealPlay() {
            Logger.info(PlayCacheUtils.INSTANCE.getTag(), "CTIPlayControlObserver_RealPlay to stop");
            stopTimer(PlayCacheUtils.INSTANCE);
            Dialog dialog = PlayCacheUtils.INSTANCE.getCacheDialog();
            if (dialog != null) {
                dialog.cancel();
            }
        }
    };

    public static final PlayCacheUtils INSTANCE = new PlayCacheUtils();

    private PlayCacheUtils() {
    }

    /**
     * Static wrappers the listeners call; they forward to the private instance methods.
     */
    public static final void startTimer(PlayCacheUtils utils, long duration) {
        utils.restartTimer(duration);
    }

    public static final void stopTimer(PlayCacheUtils utils) {
        utils.cancelTimer();
    }

    /**
     * Checks the gates in order and stops the countdown at the first failure, so no more ticks
     * arrive until a listener restarts it. With no stored show time (0), the interval check always
     * passes; a stored count of 3 for today refuses the dialog.
     */
    private final boolean canShowPlayCache() {
        if (PlayerStateManager.getInstance().getPlayStatus() == PlayProxy.Status.PLAYING.ordinal()) {
            Logger.info(TAG, "checkCanShowPlayCache return by 播放状态");
            cancelTimer();
            return false;
        }
        List<Music> list = PlayerManager.getPlayCache().getMusics(PlayCacheType.TYPE_FREE_WITH_USER);
        // Needs at least three free cached songs; a null list counts as none.
        if (list == null || list.size() < minSongCount) {
            Logger.info(TAG, "checkCanShowPlayCache return by 可播放歌曲数量小于3");
            cancelTimer();
            return false;
        }
        long lastShowTime = PreferenceStore.getLong("appconfig", "key_cache_dialog_show_time", 0L);
        if (System.currentTimeMillis() - lastShowTime < showIntervalMs) {
            Logger.info(TAG, "checkCanShowPlayCache return by 上次展示时间不到1小时");
            cancelTimer();
            return false;
        }
        String today = new KwDate().getDateString();
        int showCount = PreferenceStore.getInt("appconfig", today + dailyCountKeySuffix, 0);
        if (showCount > maxDailyShows) {
            Logger.info(TAG, "checkCanShowPlayCache return by 每天最多展示3次:" + today);
            cancelTimer();
            return false;
        }
        boolean dontRemind = PreferenceStore.getBoolean("appconfig", today + dontRemindKeySuffix, false);
        if (dontRemind) {
            Logger.info(TAG, "checkCanShowPlayCache return by 勾选了今日不在提示:" + today);
            cancelTimer();
            return false;
        }
        if (WeakNetTipsUtils.INSTANCE.isDialogShowing()) {
            Logger.info(TAG, "checkCanShowPlayCache return by 正在展示降品 弹框");
            cancelTimer();
            return false;
        }
        return true;
    }

    /**
     * Called from the tick after the countdown has already been cancelled.
     */
    private final void tryShowCacheDialog() {
        if (canShowPlayCache()) {
            cacheDialog = DialogUtils.showActivityDialog();
        }
    }

    private final void restartTimer(long duration) {
        // cancelTimer always leaves timer null, so the branch below builds a new ViewScroller on
        // each restart, capturing this call's duration.
        cancelTimer();
        lastStartTime = System.currentTimeMillis();
        if (timer == null) {
            // Checks every second whether the delay has elapsed since the start
            timer = new ViewScroller(tick -> {
                long elapsed = System.currentTimeMillis() - lastStartTime;
                // With duration 15000, the check runs on the first tick more than 15 s after
                // lastStartTime and then stops the countdown.
                if (elapsed > duration) {
                    INSTANCE.cancelTimer();
                    INSTANCE.tryShowCacheDialog();
                }
            });
        }
        ViewScroller ds = timer;
        if (ds != null) {
            ds.start(1000);
        }
    }

    /**
     * Clearing the field lets getTimer() report to the listeners that no countdown is running.
     */
    private final void cancelTimer() {
        ViewScroller ds = timer;
        if (ds != null) {
            ds.stop();
            timer = null;
        }
    }

    public final Dialog getCacheDialog() {
        return cacheDialog;
    }

    public final ViewScroller getTimer() {
        return timer;
    }

    public final long getPrepareDelayMs() {
        return prepareDelayMs;
    }

    public final long getCheckDelayMs() {
        return checkDelayMs;
    }

    /**
     * Returns only the suffix; the stored key is today's date string followed by it.
     */
    public final String getDailyCountKey() {
        return dailyCountKeySuffix;
    }

    public final String getDontRemindKey() {
        return dontRemindKeySuffix;
    }

    public final String getTag() {
        return TAG;
    }

    /**
     * If already offline at start, the 15 s wait begins before the listeners are registered.
     */
    public final void init() {
        Logger.info(TAG, "init");
        if (!NetworkUtils.isAvailable()) {
            Logger.info(TAG, "\u542f\u52a8\u65e0\u7f51\u7edc");
            restartTimer(checkDelayMs);
        }
        EventBus.getInstance().register(EventKeys.NETWORK, networkListener);
        EventBus.getInstance().register(EventKeys.PLAY_CONTROL, playControlObserver);
        MessageBus.getInstance().attach(MessageType.PLAYLIST, fenraLixControlObserver);
    }

}
