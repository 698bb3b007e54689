/*
 * Plays FM streams. play converts generic content to FM content, and playFm stops current
 * playback, prepares a fresh PlayTask and starts the stream by its URL. Outcome reports go through
 * one shared state notifier whose delegate is set by setContentDelegate.
 */
package cn.zenrevik.service;

import logging.DebugLog;
import logging.Logger;
import cn.zenrevik.base.bean.fm.FMContent;
import cn.zenrevik.base.util.ContentConverter;
import cn.zenrevik.bean.PlayContent;
import cn.zenrevik.service.remote.ContentPlayDelegate;
import cn.zenrevik.service.remote.kwplayer.PlayLogInfo;

import java.io.IOException;

public class FmPlayCtrl extends AbsPlayCtrl implements ContentPlayer {
    private static final String TAG ="d";
    private final PlayStateNotifier stateNotifier;


    public FmPlayCtrl(int thread) {
        super(thread);
        stateNotifier = new PlayStateNotifier();
    }

    @Override
    protected PlayTask getPlayDelegate() {
        // A new task is created on each call, and all tasks share stateNotifier.
        return new PlayTask(stateNotifier);
    }




    public PlayDelegate.ErrorCode playFm(FMContent fm) {
        Logger.info(TAG, "play" + fm.getName() + " play " + System.currentTimeMillis());
        // Current playback is stopped before the new task is prepared.
        stop(false);
        PlayTask delegate = getPlayDelegate();
        delegate.prepare();
        try {
            DebugLog.log(TAG, "playctrl play fm " + fm.getName());
            // Only an IOException from playSource yields IO_ERROR; SUCCESS is returned once
            // playSource returns.
            playSource(fm.getUrl(), 0, 0, "");
        } catch (IOException e) {
            e.printStackTrace();
            return PlayDelegate.ErrorCode.IO_ERROR;
        }
        return PlayDelegate.ErrorCode.SUCCESS;
    }

    @Override
    public void setContentDelegate(ContentPlayDelegate returnDelegate) {
        Logger.info(TAG, "setDelegate");
        if (stateNotifier != null) {
            stateNotifier.setDelegate(returnDelegate);
            return;
        }
        Logger.debug(TAG, "mPlayStateNotify is null");
    }

    @Override
    public boolean fillPlayLog(PlayLogInfo info) {
        // No log is filled before playback leaves INIT; otherwise bitrate, download and average
        // speed are set to zero values.
        if (getStatus() == PlayDelegate.Status.INIT.ordinal()) {
            return false;
        }
        info.bitrate = 0;
        info.download = false;
        info.averageSpeed = 0;
        return true;
    }

    @Override
    public PlayDelegate.ErrorCode play(PlayContent content) {
        return playFm(ContentConverter.toFmContent(content));
    }
}
