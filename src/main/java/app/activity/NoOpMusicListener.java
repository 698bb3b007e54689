package app.activity;

import cn.zenrevik.base.bean.Music;

import download.DownloadStateInfo;

import app.player.MusicCacheListener;

/**
 * Empty MusicCacheListener; extend it and override only the callbacks you need.
 */
public class NoOpMusicListener implements MusicCacheListener {
    @Override
    public void onDownloadChanged(DownloadStateInfo downloadInfo) {
    }

    @Override
    public void onResult(Music music, int status, String msg) {
    }

    @Override
    public void onDownloadAdded(DownloadStateInfo downloadInfo) {
    }

    @Override
    public void onProgress(int percent) {
    }
}
