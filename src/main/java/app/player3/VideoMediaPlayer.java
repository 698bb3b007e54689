/*
 * Extends Android MediaPlayer so prepare() and prepareAsync() take their data source from a Video
 * set beforehand. Type "7" videos fetch their URL through a VideoRequestTask on a pool thread.
 * Other videos build it from the video's URL and the image directory.
 */
package app.player3;

import android.media.MediaPlayer;
import android.text.TextUtils;

import logging.Logger;
import cn.zenrevik.base.bean.video.Video;
import cn.zenrevik.base.util.VideoUrlUtils;

import java.io.IOException;

import app.network.ResultCallback;
import app.network.StorageDirs;
import app.network.VideoRequestTask;

import requestparams.UrlParams;

/**
 * 为视频添加setVideo接口
 */
public class VideoMediaPlayer extends MediaPlayer {
    private Video video;

    public void setVideo(Video video) {
        this.video = video;
        Logger.debug("kuwolog", "KwMediaPlayer setVideo");
    }

    @Override
    public void prepare() throws IOException, IllegalStateException {
        prepareInternal(false);
    }

    @Override
    public void prepareAsync() throws IllegalStateException {
        prepareInternal(true);
    }

    private void prepareInternal(final boolean isAsync) {
        // Thrown as IllegalArgumentException from both prepare() and prepareAsync() when setVideo
        // was not called or got null.
        if (video == null) {
            throw new IllegalArgumentException("Video object is null, Must call setVideo method before prepare");
        }

        if ("7".equals(video.getType())) {
            UrlParams params = new UrlParams();
            params.setId(video.getId());
            VideoRequestTask<String> getCgiUrl = new VideoRequestTask<String>(params);
            // No handler is set on the task, so this runs on the pool thread and prepare() returns
            // before any data source is set. An error or empty URL leaves the player unprepared
            // with nothing reported.
            getCgiUrl.setCallback(new ResultCallback<String>() {
                @Override
                public void onResult(int errorCode, String errorMessage, String extra, String url) {
                    if (!TextUtils.isEmpty(url)) {
                        prepareWithUrl(url, isAsync);
                    }
                }
            });
            getCgiUrl.setReporter(params.getCgiProperties());
            getCgiUrl.execute();
        } else {
            String url = VideoUrlUtils.buildUrl(video.getUrl(), StorageDirs.getImageDir());
            prepareWithUrl(url, isAsync);
        }
    }

    private void prepareWithUrl(String url, boolean isAsync) {
        try {
            setDataSource(url);
            if (isAsync) {
                super.prepareAsync();
            } else {
                super.prepare();
            }
        } catch (Throwable e) {
            String errorMsg = e.getMessage();
            Logger.info("kuwolog", "kuwolog KwMediaPlayer exp: " + (errorMsg == null ? e.toString() : errorMsg));
        }
    }
}
