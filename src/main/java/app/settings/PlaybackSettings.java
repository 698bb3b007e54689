/*
 * Implements PlaybackConfig by delegating each method to a static CustomizerDefaults helper,
 * passing itself as the first argument. The class holds no state of its own, so every value is
 * whatever CustomizerDefaults returns at the time of the call.
 */
package app.settings;

import apk.customizer.CustomizerDefaults;
import customizer.PlaybackConfig;

import interceptor.WebRequestInterceptor;

import storage.StorageInfo;

import download.DownloadTask;

import java.io.File;
import java.util.List;

import androidx.annotation.Keep;

@Keep
public class PlaybackSettings implements PlaybackConfig {
    @Override
    public int getLevel() {
        return CustomizerDefaults.getLevel(this);
    }

    @Override
    public boolean isAutoPlay() {
        return CustomizerDefaults.isAutoPlay(this);
    }

    @Override
    public boolean isWifiOnly() {
        return CustomizerDefaults.isWifiOnly(this);
    }

    @Override
    public boolean isPaused() {
        return CustomizerDefaults.isPaused(this);
    }

    @Override
    public List getPlaylist() {
        return CustomizerDefaults.getPlaylist(this);
    }

    @Override
    public boolean isShuffle() {
        return CustomizerDefaults.isShuffle(this);
    }

    @Override
    public Boolean getRepeatFlag() {
        return CustomizerDefaults.getRepeatFlag(this);
    }

    @Override
    public List getHistory() {
        return CustomizerDefaults.getHistory(this);
    }

    @Override
    public Boolean getSleepFlag() {
        return CustomizerDefaults.getSleepFlag(this);
    }

    @Override
    public WebRequestInterceptor getPlaybackState() {
        return CustomizerDefaults.getPlaybackState(this);
    }

    @Override
    public StorageInfo getQuality() {
        return CustomizerDefaults.getQuality(this);
    }

    @Override
    public void download(DownloadTask bookId, File toDownload, int position, int percent) {
        CustomizerDefaults.notifyDownloadResult(this, bookId, toDownload, position, percent);
    }

    @Override
    public boolean isLoggedIn() {
        return CustomizerDefaults.isLoggedIn(this);
    }

    @Override
    public boolean isDownloaded() {
        return CustomizerDefaults.isDownloaded(this);
    }
}
