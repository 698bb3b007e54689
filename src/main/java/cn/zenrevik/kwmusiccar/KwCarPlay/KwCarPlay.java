package cn.zenrevik.kwmusiccar.KwCarPlay;

import android.content.Context;
import android.content.Intent;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.kwmusiccar.ui.bean.KwMusic;
import cn.zenrevik.mod.playcontrol.PlayerState;
import cn.zenrevik.unkeep.base.bean.PlayFrom;

/**
 * The app's side of its link with the car system. It keeps what the car may ask for (app state,
 * current page, where the last play came from) and tells the car each change in one broadcast,
 * ACTION_EVENT, whose EXTRA_EVENT names the change and whose other extras carry its values. The car
 * starts the app with EXTRA_FROM_CAR set, and with EXTRA_ENTER_BACK to keep it in the background.
 */
public class KwCarPlay {

    public static final String ACTION_EVENT = "cn.zenrevik.kwmusiccar.carplay.EVENT";
    public static final String EXTRA_EVENT = "event";
    public static final String EXTRA_FROM_CAR = "carplay_start";
    public static final String EXTRA_ENTER_BACK = "carplay_enter_back";

    public enum PlayFailedMode {
        AUDIO_FAILED
    }

    /** Page the user is on, as reported by the pages; -1 for none. */
    public static volatile int currentPageId = -1;

    private static Context context;
    /** 0 stopped, 1 running. */
    private static volatile int state;
    private static volatile PlayFrom playFrom = PlayFrom.OTHER;
    private static volatile int logoutMode;

    public static void init(Context app) {
        context = app.getApplicationContext();
        state = 1;
        send(new Intent().putExtra(EXTRA_EVENT, "init"));
    }

    public static void destroy(Context app) {
        send(new Intent().putExtra(EXTRA_EVENT, "destroy"));
        context = null;
    }

    public static int getState() {
        return state;
    }

    public static void setStatus(int status) {
        state = status;
        send(new Intent().putExtra(EXTRA_EVENT, "status").putExtra("status", status));
    }

    /** A call from the car: the app must run before it plays. */
    public static void ensureStarted() {
        if (state == 0 && context != null) {
            setStatus(1);
        }
    }

    public static void notifyAppStarted() {
        send(new Intent().putExtra(EXTRA_EVENT, "app_started"));
    }

    public static void setMainState(int mainState) {
        send(new Intent().putExtra(EXTRA_EVENT, "main_state").putExtra("state", mainState));
    }

    public static void setMainActivityShowing(boolean showing) {
        send(new Intent().putExtra(EXTRA_EVENT, "main_showing").putExtra("showing", showing));
    }

    public static void onMainResume() {
        send(new Intent().putExtra(EXTRA_EVENT, "main_resume"));
    }

    public static boolean isStartFromCarPlay(Intent intent) {
        return intent != null && intent.getBooleanExtra(EXTRA_FROM_CAR, false);
    }

    public static boolean isCarPlayIntent(Intent intent) {
        return isStartFromCarPlay(intent);
    }

    public static boolean isEnterBack(Intent intent) {
        return intent != null && intent.getBooleanExtra(EXTRA_ENTER_BACK, false);
    }

    // Pages

    public static void reportPageCode(int pageId) {
        currentPageId = pageId;
        send(new Intent().putExtra(EXTRA_EVENT, "page").putExtra("page", pageId));
    }

    public static void setPageId(int pageId) {
        reportPageCode(pageId);
    }

    // Play source

    public static PlayFrom getPlayFrom() {
        return playFrom;
    }

    public static void setPlayFrom(PlayFrom from) {
        playFrom = from == null ? PlayFrom.OTHER : from;
        send(new Intent().putExtra(EXTRA_EVENT, "play_from").putExtra("from", playFrom.getCode()));
    }

    public static void reportPlayFrom(PlayFrom from) {
        setPlayFrom(from);
    }

    public static void notifyPlayFrom(PlayFrom from) {
        setPlayFrom(from);
    }

    // Playback

    public static void sendPlayState(Context ctx, int playState) {
        send(new Intent().putExtra(EXTRA_EVENT, "play_state").putExtra("state", playState));
    }

    public static void notifyPlayState(boolean success, String message) {
        send(new Intent().putExtra(EXTRA_EVENT, "play_result").putExtra("success", success).putExtra("message", message));
    }

    public static void sendPlayerState(PlayerState playerState) {
        send(new Intent().putExtra(EXTRA_EVENT, "player_state")
                .putExtra("status", playerState == null || playerState.getStatus() == null ? null : playerState.getStatus().name()));
    }

    public static void notifyPlayerState(PlayerState playerState) {
        sendPlayerState(playerState);
    }

    /** The state to restore at the next start goes to the car with the app's exit. */
    public static void saveState(PlayerState playerState) {
        sendPlayerState(playerState);
    }

    public static void stopPlayback() {
        send(new Intent().putExtra(EXTRA_EVENT, "stop"));
    }

    public static void sendBufferProgress(int percent) {
        send(new Intent().putExtra(EXTRA_EVENT, "buffer").putExtra("percent", percent));
    }

    public static void sendErrorMessage(String message) {
        send(new Intent().putExtra(EXTRA_EVENT, "error").putExtra("message", message));
    }

    public static void notifyPlayFailed(PlayFailedMode mode) {
        send(new Intent().putExtra(EXTRA_EVENT, "play_failed").putExtra("mode", mode.name()));
    }

    public static void notifyMvPlayState(Context ctx, int playState, KwMusic music) {
        send(new Intent().putExtra(EXTRA_EVENT, "mv_state").putExtra("state", playState)
                .putExtra("name", music == null ? null : music.getName()));
    }

    // Audio focus

    /** Whether the car asked the app to stay paused; the car sends no such request here. */
    public static boolean isReceiverPaused() {
        return false;
    }

    public static void setFocusState(Context ctx, int focusState, boolean mv) {
        send(new Intent().putExtra(EXTRA_EVENT, "focus").putExtra("state", focusState).putExtra("mv", mv));
    }

    public static void notifyAudioFocus(Context ctx, int focusState, boolean mv) {
        setFocusState(ctx, focusState, mv);
    }

    public static void onFocusLost() {
        send(new Intent().putExtra(EXTRA_EVENT, "focus_lost"));
    }

    // Account

    public static void sendLoginResult(boolean success, int expire, String message) {
        send(new Intent().putExtra(EXTRA_EVENT, "login").putExtra("success", success)
                .putExtra("expire", expire).putExtra("message", message));
    }

    public static void sendVipResult(boolean success, String message) {
        send(new Intent().putExtra(EXTRA_EVENT, "vip").putExtra("success", success).putExtra("message", message));
    }

    /** Why the user logs out next (1: by hand); sendLogout reports it and resets it. */
    public static void setLogoutMode(int mode) {
        logoutMode = mode;
    }

    public static void notifyLogout(int mode) {
        setLogoutMode(mode);
    }

    public static void sendLogout() {
        send(new Intent().putExtra(EXTRA_EVENT, "logout").putExtra("mode", logoutMode));
        logoutMode = 0;
    }

    public static void setPayMusic(Music music, int payType) {
        send(new Intent().putExtra(EXTRA_EVENT, "pay_music").putExtra("type", payType)
                .putExtra("name", music == null ? null : music.name));
    }

    public static void notifyPayRequired(Music music, int payType) {
        setPayMusic(music, payType);
    }

    public static void setPayType(int payType) {
        send(new Intent().putExtra(EXTRA_EVENT, "pay_type").putExtra("type", payType));
    }

    private static void send(Intent intent) {
        Context ctx = context;
        if (ctx != null) {
            ctx.sendBroadcast(intent.setAction(ACTION_EVENT));
        }
    }
}
