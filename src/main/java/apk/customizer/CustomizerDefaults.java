package apk.customizer;

import java.io.File;
import java.util.List;

import customizer.PlaybackConfig;
import download.DownloadResultHandler;
import download.DownloadTask;
import interceptor.WebRequestInterceptor;
import storage.StorageInfo;

/**
 * The defaults of a customized build's playback settings, for a PlaybackConfig that keeps them:
 * nothing is switched on, nothing is set, and a finished download is handed on as usual.
 */
public final class CustomizerDefaults {

    private CustomizerDefaults() {
    }

    public static int getLevel(PlaybackConfig config) {
        return 0;
    }

    public static boolean isAutoPlay(PlaybackConfig config) {
        return false;
    }

    public static boolean isWifiOnly(PlaybackConfig config) {
        return false;
    }

    public static boolean isPaused(PlaybackConfig config) {
        return false;
    }

    public static List getPlaylist(PlaybackConfig config) {
        return null;
    }

    public static boolean isShuffle(PlaybackConfig config) {
        return false;
    }

    public static Boolean getRepeatFlag(PlaybackConfig config) {
        return null;
    }

    public static List getHistory(PlaybackConfig config) {
        return null;
    }

    public static Boolean getSleepFlag(PlaybackConfig config) {
        return null;
    }

    public static WebRequestInterceptor getPlaybackState(PlaybackConfig config) {
        return null;
    }

    public static StorageInfo getQuality(PlaybackConfig config) {
        return null;
    }

    /** Only a download that produced a file is handed on, with quality as its quality. */
    public static void notifyDownloadResult(PlaybackConfig config, DownloadTask task, File file, int quality, int extra) {
        if (file != null && task != null) {
            DownloadResultHandler.onFileDownloaded(task.taskId, file, task.downType, quality);
        }
    }

    public static boolean isLoggedIn(PlaybackConfig config) {
        return false;
    }

    public static boolean isDownloaded(PlaybackConfig config) {
        return false;
    }
}
