/*
 * Gives every MusicCacheListener callback an empty body, so an instance ignores cache start,
 * result, progress and completion, and a subclass can override only the callbacks it needs.
 */
package app.activity;

import cn.zenrevik.base.bean.Music;

import download.DownloadStateInfo;

import app.player.MusicCacheListener;

public class NoOpMusicListener implements MusicCacheListener {
    @Override
    public void onCacheStart(DownloadStateInfo downloadInfo) {
    }

    @Override
    public void onCacheResult(Music music, int status, String msg) {
    }

    @Override
    public void onCacheComplete(DownloadStateInfo downloadInfo) {
    }

    @Override
    public void onCacheProgress(int percent) {
    }
}
