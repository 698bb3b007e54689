package customizer;

import java.io.File;
import java.util.List;

import download.DownloadTask;
import storage.StorageInfo;
import interceptor.WebRequestInterceptor;

/**
 * Playback settings a car maker's build may customize; PlaybackSettings answers with the
 * customizer's defaults.
 */
public interface PlaybackConfig {
    int getLevel();

    boolean isAutoPlay();

    boolean isWifiOnly();

    boolean isPaused();

    List getPlaylist();

    boolean isShuffle();

    Boolean getRepeatFlag();

    List getHistory();

    Boolean getSleepFlag();

    WebRequestInterceptor getPlaybackState();

    StorageInfo getQuality();

    void download(DownloadTask task, File file, int position, int percent);

    boolean isLoggedIn();

    boolean isDownloaded();
}
