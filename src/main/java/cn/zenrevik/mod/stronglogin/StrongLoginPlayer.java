/*
 * Decides whether a login prompt is due and plays a reminder audio, driven by a configuration kept
 * in the stronglogin preference group. The constructor loads the stored configuration, sets the
 * first state, evaluates it with refreshState and registers EventBus listeners. applyConfig stores
 * a configuration with a new timestamp, resets the remaining play count to its frequency, and
 * starts a download of the audio, checked by md5. postStartPlayback resolves an audio file, either
 * the cached download or a bundled default copied from assets, and plays it through
 * SysMediaPlayHelper. A music change or any loss of audio focus stops playback, and getPlayState
 * hands callers a snapshot of the login state.
 */
package cn.zenrevik.mod.stronglogin;

import android.content.res.AssetManager;
import android.media.AudioManager;
import android.text.TextUtils;

import model.StrongLoginConfig;
import app.player.event.EmptyPlayerListener;
import app.player.event.EmptyUserListener;

import logging.Logger;

import cn.zenrevik.application.App;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.http.HttpResult;
import cn.zenrevik.base.util.CancelableActionJavaHelper;
import cn.zenrevik.base.util.FileUtils;
import cn.zenrevik.base.util.KwDate;
import cn.zenrevik.base.util.KwSysMediaPlayerAudioFocusManager;
import cn.zenrevik.base.util.PathUtil;
import cn.zenrevik.base.util.SysMediaPlayHelper;
import cn.zenrevik.base.util.ThreadUtils;
import cn.zenrevik.unkeep.service.downloader.DownloadCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import event.EventBus;
import event.EventKeys;

import download.DownloadCallbacks;
import network.DownloadListener2;
import http.HttpRequest;

import net.jalvovia.DownloadTask;

import userinfo.UserInfoHelper;

import loginconfig.LoginConfigState;

import prefs.PreferenceStore;

class StrongLoginPlayer implements StrongLoginStrategy {
    /**
     * playAction holds the latest cancelable resolve. playActionCancel is its handle, which is
     * cancelled before a newer resolve starts and on stop.
     */
    private CancelableActionJavaHelper<String> playAction = null;
    private CancelableActionJavaHelper.ResultAction<String> playActionCancel = null;
    private final AudioFocusStrategy audioFocusStrategy = new AudioFocusStrategy();
    private SysMediaPlayHelper.PlayListener audioCallback;

    /**
     * 最新的配置时间戳
     */
    private long confTimestamp;

    /**
     * 播放频率
     */
    private int confFrequency;

    /**
     * 作用域
     */
    private int confScope;

    /**
     * 剩余播放次数
     */
    private int remaining;

    /**
     * 配置音频地址
     */
    private String confAudioUrl;

    /**
     * 配置音频md5
     */
    private String confAudioMd5;

    /**
     * 配置描述
     */
    private String confUiDesc;

    /**
     * Link that goes with confUiDesc, stored as sl_conf_play_ui_url and attached by getPlayState.
     */
    private String confUiUrl;

    /**
     * 是否来自服务端
     */
    private boolean fromServer;

    /**
     * 登录配置状态
     */
    private final LoginConfigState loginState = new LoginConfigState();

    /**
     * The same URL always maps to the same file in the strong-login directory. findCachedAudio
     * relies on this to recognise the current configuration's audio.
     */
    public static String getLocalAudioPath(String audioUrl) {
        String audioName = FileUtils.toFileName(audioUrl);
        return PathUtil.getDirectory(34) + audioName;
    }

    /**
     * Does nothing when the configuration is not from the server, when the URL or md5 is empty, or
     * when the final file already matches the md5. Otherwise it finishes or resumes a partial
     * download kept beside the final file with a .dat suffix.
     */
    private void downloadAudio(String audioUrl, String audioMd5) {
        if (!fromServer) {
            return;
        }

        if (TextUtils.isEmpty(audioUrl) || TextUtils.isEmpty(audioMd5)) {
            return;
        }
        String path = getLocalAudioPath(audioUrl);
        File file = new File(path);
        if (FileUtils.checkMd5(file, audioMd5)) {
            return;
        }

        final String cachePath = path + ".dat";
        File cacheFile = new File(cachePath);
        File curFile = DownloadCache.findCachedFile(cachePath);
        int downloadSize = 0;
        if (curFile != null) {
            downloadSize = DownloadCache.getCachedLength(curFile);
            // A cache whose length equals the expected length is complete, so it is only checked
            // against the md5 and moved, and no new download starts.
            if (downloadSize > 0 && downloadSize == DownloadCache.getExpectedLength(cachePath)) {
                if (FileUtils.checkMd5(cacheFile, audioMd5)) {
                    DownloadCache.moveToFinal(cachePath, path);
                }
                return;
            }
        }

        final String finalPath = path;
        final String finalMd5 = audioMd5;
        HttpRequest request = new HttpRequest();
        request.setTimeout(10000L);
        // The download resumes at downloadSize, which is 0 when there is no cache file, and uses a
        // 10000 ms timeout.
        request.download(audioUrl, downloadSize, cachePath, new DownloadListener2() {
            @Override
            public void onReceiveData(DownloadTask task, int offset, int total, byte[] data, int length) {
            }

            @Override
            public boolean isCanceled() {
                return DownloadCallbacks.isCanceled(this);
            }

            @Override
            public void onFailed(DownloadTask task, HttpResult result) {
            }

            @Override
            public void onError(DownloadTask task, int code, HttpResult result) {
            }

            @Override
            public void onBegin(DownloadTask task) {
                DownloadCallbacks.onBegin(this, task);
            }

            @Override
            public void onProgress(DownloadTask task, long current, long total) {
                DownloadCallbacks.onProgress(this, task, current, total);
            }

            @Override
            public void onFailure(network.HttpCall call, IOException e) {
                DownloadCallbacks.onFailure(this, call, e);
            }

            @Override
            public void onResponse(network.HttpCall call, network.HttpResponse response) {
                DownloadCallbacks.onResponse(this, call, response);
            }

            @Override
            public void onStopped(DownloadTask task, HttpResult result) {
                DownloadCallbacks.onStopped(this, task, result);
            }

            @Override
            public void onComplete(DownloadTask task, HttpResult result) {
                // The .dat file becomes the final file only if its md5 matches. Otherwise it is
                // left where it is.
                if (FileUtils.checkMd5(cacheFile, finalMd5)) {
                    DownloadCache.moveToFinal(cachePath, finalPath);
                }
            }
        });
    }

    /**
     * Lists the audio files, leaving out partial .dat files, names ending in info and the default
     * audio copy. If the current configuration's file exists, every other listed file is deleted
     * and that file is returned. If it does not exist, the first listed file is returned instead.
     * Returns null when the directory is missing, when nothing is listed, or when the configured
     * URL gives an empty name.
     */
    private String findCachedAudio() {
        String strongLoginDir = PathUtil.getDirectory(34);
        File dir = new File(strongLoginDir);
        if (!dir.exists()) {
            Logger.warn("PlayStrongLogin", "sl dir not exist");
            return null;
        }

        File[] files = dir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return !filename.endsWith(".dat") && !filename.endsWith("info")
                        && !filename.equals("default_audio.mp3");
            }
        });
        if (files == null || files.length == 0) {
            return null;
        }

        String audioName = FileUtils.toFileName(confAudioUrl);
        if (TextUtils.isEmpty(audioName)) {
            return null;
        }

        File targetFile = new File(dir, audioName);
        if (!targetFile.exists()) {
            targetFile = files[0];
        } else {
            // 删除旧缓存
            for (File file : files) {
                if (!file.getName().equals(audioName)) {
                    file.delete();
                }
            }
        }

        return targetFile.getPath();
    }

    /**
     * Copies stronglogin/default_audio.mp3 from the assets into the strong-login directory on
     * first use and returns the existing copy after that. On an IOException the partial copy is
     * deleted and null is returned.
     */
    private String copyDefaultAudio() {
        String strongLoginDir = PathUtil.getDirectory(34);
        if (!new File(strongLoginDir).exists()) {
            Logger.warn("PlayStrongLogin", "sl dir not exist");
            return null;
        }

        File targetFile = new File(strongLoginDir, "default_audio.mp3");
        if (targetFile.exists()) {
            return targetFile.getPath();
        }

        AssetManager assetManager = App.getApplication().getAssets();
        try {
            InputStream inputStream = assetManager.open("stronglogin/default_audio.mp3");
            OutputStream outputStream = new FileOutputStream(targetFile);
            int length;
            byte[] buffer = new byte[1024];
            while ((length = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, length);
            }

            inputStream.close();
            outputStream.close();
        } catch (IOException e) {
            Logger.debug("PlayStrongLogin", "copy default audio failed " + e.getMessage());
            targetFile.delete();
            return null;
        }

        return targetFile.getPath();
    }

    private LoginConfigState prepareState() {
        // Works on a snapshot, so changes made here or by callers never reach loginState. The
        // checks run in order: a configuration not from the server, then state 1, then logged in
        // or LoginGate busy, and each of these clears needLogin.
        final LoginConfigState state = loginState.snapshot();
        if (!fromServer) {
            state.setNeedLogin(false);
            return state;
        }

        // State 1 is what the constructor sets when no configuration timestamp has been stored.
        if (state.getState() == 1) {
            state.setNeedLogin(false);
            return state;
        }

        if (UserInfoHelper.isLoggedIn() || LoginGate.isDoing()) {
            Logger.info("PlayStrongLogin", "logined or isDoing");
            state.setNeedLogin(false);
            state.setState(3);
            return state;
        }

        return state;
    }

    /**
     * Receives the resolved path and the cancel flag from the cancelable action. A cancelled or
     * empty result reports onCancel or onError to audioCallback when one is set, and returns false
     * without playing.
     */
    private Boolean playAudio(String audioUrl, Boolean isCanceled) {
        if (isCanceled) {
            if (audioCallback != null) {
                audioCallback.onCancel();
            }
            Logger.debug("PlayStrongLogin", "sl audio is cancel");
            return false;
        }

        if (TextUtils.isEmpty(audioUrl)) {
            if (audioCallback != null) {
                audioCallback.onError();
            }
            Logger.debug("PlayStrongLogin", "sl audio is null");
            return false;
        }

        Logger.debug("PlayStrongLogin", "sl audio play url:" + audioUrl);
        SysMediaPlayHelper.INSTANCE.playAudio(audioUrl, App.getApplication(), audioCallback, audioFocusStrategy);
        return true;
    }

    /**
     * Prefers the downloaded audio and falls back to the bundled default. Returns null only if
     * both fail.
     */
    public String resolveAudioPath() {
        String audioPath = findCachedAudio();
        if (audioPath == null) {
            audioPath = copyDefaultAudio();
        }

        return audioPath;
    }

    /**
     * Does nothing while audio is already playing. Otherwise it cancels any earlier pending
     * resolve, so only the newest result reaches playAudio. It returns null because the body runs
     * as a Kotlin Unit lambda.
     */
    private kotlin.Unit startPlayback() {
        if (SysMediaPlayHelper.INSTANCE.isPlaying()) {
            Logger.info("PlayStrongLogin", "sl audio is playing");
            return null;
        }

        if (playActionCancel != null) {
            playActionCancel.cancel();
        }
        playAction = new CancelableActionJavaHelper<>();
        playActionCancel = playAction.doAction(() -> resolveAudioPath());
        playActionCancel.bindOpt(this::playAudio);
        return null;
    }

    private kotlin.Unit stopPlayback() {
        Logger.info("PlayStrongLogin", "sl stopMedia");
        // The player is released before the pending resolve is cancelled, which ends both current
        // sound and a start that is still in progress.
        SysMediaPlayHelper.INSTANCE.stopPlayAndRelease();

        if (playActionCancel != null) {
            playActionCancel.cancel();
        }
        return null;
    }

    /**
     * Example: from the server, state 0, not logged in and scope 0. With canPlay true it returns
     * needLogin false, state 2, plus the description and link. With canPlay false it returns
     * needLogin true with them. When confScope is 1, the needLogin state comes back without a
     * description.
     */
    public LoginConfigState getPlayState(boolean canPlay) {
        LoginConfigState playState = prepareState();
        if (!playState.isNeedLogin()) {
            return playState;
        }

        if (confScope == 1) {
            return playState;
        }

        if (canPlay) {
            playState.setNeedLogin(false);
            playState.setState(2);
        }
        playState.setDesc(confUiDesc);
        playState.setDescUrl(confUiUrl);
        return playState;
    }

    /**
     * Example: remaining 3 stores 2 in preferences and gives state 2 with no login, while
     * remaining 0 gives needLogin true with state 0. Only the stored count is lowered; the field
     * keeps its value until the next construction reads it back.
     */
    private void refreshState() {
        if (!fromServer) {
            loginState.setNeedLogin(false);
            return;
        }

        if (UserInfoHelper.isLoggedIn() || LoginGate.isDoing()) {
            loginState.setNeedLogin(false);
            loginState.setState(3);
            return;
        }

        if (remaining > 0) {
            PreferenceStore.putInt("stronglogin", "sl_play_remaining", remaining - 1, false);
            loginState.setNeedLogin(false);
            loginState.setState(2);
        } else {
            loginState.setNeedLogin(true);
            loginState.setState(0);
        }
    }

    private void registerListeners() {
        // Any change of music stops the reminder audio.
        EventBus.getInstance().addListener(EventKeys.musicChanged, new EmptyPlayerListener() {

            @Override
            public void onMusicChanged(Music music) {
                postStopPlayback();
            }
        });

        // Every login result and every onAdError re-evaluates the state, which uses up one stored
        // play while remaining is above 0.
        EventBus.getInstance().addListener(EventKeys.adStateChanged, new EmptyUserListener() {

            @Override
            public void onLoginResult(boolean success, String message, String code) {
                refreshState();
            }

            @Override
            public void onAdError(boolean success, String message, int code) {
                refreshState();
            }
        });
    }

    /**
     * Start and stop are posted through ThreadUtils rather than run on the caller's thread.
     */
    public void postStartPlayback() {
        ThreadUtils.post(() -> startPlayback());
    }

    public void postStopPlayback() {
        ThreadUtils.post(() -> stopPlayback());
    }

    public StrongLoginPlayer() {
        // Every field is loaded before refreshState, because it reads fromServer and remaining.
        long confId = PreferenceStore.getLong("stronglogin", "sl_conf_play_id", 0L);
        confTimestamp = PreferenceStore.getLong("stronglogin", "sl_conf_play_timestamp", 0L);
        confFrequency = PreferenceStore.getInt("stronglogin", "sl_conf_play_frequency", 0);
        confScope = PreferenceStore.getInt("stronglogin", "sl_conf_play_scope", 0);
        remaining = PreferenceStore.getInt("stronglogin", "sl_play_remaining", 0);
        confAudioUrl = PreferenceStore.getString("stronglogin", "sl_conf_play_audio_url", "");
        confAudioMd5 = PreferenceStore.getString("stronglogin", "sl_conf_play_audio_md5", "");
        confUiDesc = PreferenceStore.getString("stronglogin", "sl_conf_play_ui_desc", "");
        confUiUrl = PreferenceStore.getString("stronglogin", "sl_conf_play_ui_url", "");
        fromServer = PreferenceStore.getBoolean("stronglogin", "sl_conf_is_from_server", false);

        // 默认不需要登录
        if (0 == confTimestamp) {
            loginState.setState(1);
        } else {
            loginState.setState(2);
        }
        // The stored config id is kept in loginState so that getPlayState snapshots carry it.
        loginState.setConfigId(confId);
        refreshState();
        registerListeners();
    }

    @Override
    public int getType() {
        return 1;
    }

    @Override
    public void applyConfig(StrongLoginConfig conf) {
        // A positive timestamp sets state 2 even when the configuration has not changed, which
        // takes the state out of the no-config state 1.
        if (conf.timestamp > 0) {
            loginState.setState(2);
        }

        // 相同的配置无变化
        if (conf.timestamp == confTimestamp) {
            // For an unchanged configuration only the audio download is retried, for example after
            // an earlier failure.
            downloadAudio(confAudioUrl, confAudioMd5);
            return;
        }

        loginState.setConfigId(conf.id);
        PreferenceStore.putLong("stronglogin", "sl_conf_play_id", conf.id, false);
        confFrequency = conf.frequency;
        PreferenceStore.putInt("stronglogin", "sl_conf_play_frequency", confFrequency, false);
        // A new configuration starts its play count at its frequency. Example: frequency 3 stores
        // remaining 3, and the refreshState call below then stores 2.
        remaining = confFrequency;
        PreferenceStore.putInt("stronglogin", "sl_play_remaining", remaining, false);
        confTimestamp = conf.timestamp;
        PreferenceStore.putLong("stronglogin", "sl_conf_play_timestamp", confTimestamp, false);
        confScope = conf.scope;
        PreferenceStore.putInt("stronglogin", "sl_conf_play_scope", confScope, false);
        confAudioUrl = conf.audioUrl;
        PreferenceStore.putString("stronglogin", "sl_conf_play_audio_url", confAudioUrl, false);
        confAudioMd5 = conf.audioMd5;
        PreferenceStore.putString("stronglogin", "sl_conf_play_audio_md5", confAudioMd5, false);
        confUiDesc = conf.uiDesc;
        // A null or empty description or link is stored as an empty string.
        PreferenceStore.putString("stronglogin", "sl_conf_play_ui_desc", TextUtils.isEmpty(confUiDesc) ? "" : confUiDesc, false);
        confUiUrl = conf.uiUrl;
        PreferenceStore.putString("stronglogin", "sl_conf_play_ui_url", TextUtils.isEmpty(confUiUrl) ? "" : confUiUrl, false);
        fromServer = conf.fromServer;
        PreferenceStore.putBoolean("stronglogin", "sl_conf_is_from_server", fromServer, false);
        refreshState();
        downloadAudio(confAudioUrl, confAudioMd5);
    }

    @Override
    public void reset() {
    }

    /**
     * 获取配置明细
     */
    @Override
    public String toString() {
        if (0 == confTimestamp) {
            // Returned when no configuration timestamp has ever been stored.
            return "播放配置：无配置";
        }

        return "播放配置：{" +
                "mConfTimestamp=" + confTimestamp +
                ", mConfFrequency=" + confFrequency +
                ", mConfAudioUrl='" + confAudioUrl + '\'' +
                ", mConfScope=" + confScope +
                ", mConfAudioMd5='" + confAudioMd5 + '\'' +
                ", mRemaining=" + remaining +
                ", mNeedLogin=" + loginState.isNeedLogin() +
                ", mConfigDesc=" + loginState.getDesc() +
                ", mConfigDescUrl=" + loginState.getDescUrl() +
                ", isFromServer=" + fromServer +
                '}' + "友好日期-" + new KwDate(confTimestamp).toFriendlyString();
    }

    /**
     * Stops and releases playback on a permanent loss of audio focus, a transient loss, or a
     * transient loss that allows ducking. Any other focus change is only logged.
     */
    static class AudioFocusStrategy implements KwSysMediaPlayerAudioFocusManager.FocusChangeListener {

        @Override
        public void onAudioFocusChange(int focusStatus) {
            Logger.info("PlayStrongLogin", "StrongLoginAudioFocusStrategy.onAudioFocusChange: " + focusStatus);
            if (focusStatus == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT
                    || focusStatus == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK
                    || focusStatus == AudioManager.AUDIOFOCUS_LOSS) {
                SysMediaPlayHelper.INSTANCE.stopPlayAndRelease();
            }
        }
    }
}
