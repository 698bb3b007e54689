/*
 * Plays a music video on a SurfaceView using the platform MediaPlayer. playVideo cancels any
 * pending address request, stops playback and asks VideoApi for the address; open then builds a
 * new MediaPlayer and prepares it asynchronously, and the prepared callback seeks to startPosition
 * and starts. A prepared flag guards every control, so controls called before preparation
 * finishes, or after stop or release, do nothing and getters return 0. The surface callback and
 * open both attach the display, because the surface and the player can be ready in either order.
 */
package cn.zenrevik.base.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import org.ijkplayer.IMediaPlayer;

import cn.zenrevik.base.bean.video.Video;
import cn.zenrevik.base.util.AudioUtils;
import cn.zenrevik.unkeep.mod.playcontrol.MVAntistealing;
import logging.Logger;
import task.Cancelable;
import videoapi.VideoApi;

/**
 * Plays a music video on a SurfaceView through the platform MediaPlayer. playVideo first asks the
 * server for the video's address in its quality, then plays it; the listener hears every step.
 * Positions are in ms.
 */
public class KwVideoPlayer extends FrameLayout {
    private static final String TAG = "KwVideoPlayer";

    /** What the video page hears from the player. The player argument is not used (null). */
    public interface VideoListener {
        void onSurfaceCreated();

        /**
         * url may be null or empty, code is the request's nonzero tag, or 0 when the address is
         * missing, and data is the request's message.
         */
        void onFetchResUrlError(@Nullable String url, int code, @Nullable String data);

        void onPrepared();

        void onStartPlaying();

        void onBufferStart();

        void onBufferEnd();

        void onBufferingUpdate(int percent);

        void onSeekComplete();

        void onCompletion();

        void onInfo(IMediaPlayer player, int what, int extra);

        /**
         * Also called with MEDIA_ERROR_UNKNOWN and extra 0 when the data source cannot be set.
         */
        void onError(@Nullable IMediaPlayer player, int what, int extra);
    }

    private final SurfaceView surfaceView;
    /**
     * Replaced on each open; null before the first address arrives and after release.
     */
    private MediaPlayer player;
    private VideoListener listener;
    /**
     * The pending address request; cleared when its answer comes.
     */
    private Cancelable urlRequest;
    /**
     * True only from the prepared callback until stop, release or the next open.
     */
    private boolean prepared;
    private Video currentVideo;
    /** Where the next prepared video starts, ms. */
    private int startPosition;

    public KwVideoPlayer(Context context) {
        this(context, null);
    }

    public KwVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        // Whichever of surface and player comes second attaches the display; when the surface is
        // destroyed, the display is detached so the player does not draw to a dead surface.
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                if (player != null) {
                    player.setDisplay(holder);
                }
                if (listener != null) {
                    listener.onSurfaceCreated();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                if (player != null) {
                    player.setDisplay(null);
                }
            }
        });
    }

    public void setVideoListener(VideoListener listener) {
        this.listener = listener;
    }

    /**
     * Sizes the picture: full screen fills the given screen size, otherwise it keeps to this
     * view. The first flag (dark style) does not change the picture.
     */
    public void setStyle(boolean darkStyle, boolean fullScreen, int screenWidth, int screenHeight) {
        // The cast relies on the FrameLayout params given to the surface in the constructor.
        LayoutParams lp = (LayoutParams) surfaceView.getLayoutParams();
        lp.width = fullScreen ? screenWidth : LayoutParams.MATCH_PARENT;
        lp.height = fullScreen ? screenHeight : LayoutParams.MATCH_PARENT;
        surfaceView.setLayoutParams(lp);
    }

    /** Asks for the video's address in its quality and plays it from the start. */
    public void playVideo(Video video) {
        currentVideo = video;
        // Reset before the request; changeQuality sets it again after this call returns.
        startPosition = 0;
        stop();
        // Any pending request for an earlier video is cancelled before the new one starts.
        if (urlRequest != null) {
            urlRequest.cancel();
        }
        urlRequest = VideoApi.requestPlayUrl(video.getId(), video.getQuality(), (tag, msg, url) -> {
            urlRequest = null;
            // A nonzero tag or a missing address ends here without opening a player.
            if (tag != 0 || url == null || url.isEmpty()) {
                if (listener != null) {
                    listener.onFetchResUrlError(url, tag, msg);
                }
                return;
            }
            open(url);
        });
    }

    private void open(String url) {
        // The previous player is released before a new one is made, so only one exists at a time.
        release();
        MediaPlayer mp = new MediaPlayer();
        player = mp;
        prepared = false;
        try {
            mp.setAudioAttributes(AudioUtils.buildAudioAttributes());
            mp.setDataSource(url);
        } catch (Exception e) {
            Logger.warn(TAG, "open " + url + " failed: " + e.getMessage());
            if (listener != null) {
                listener.onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
            return;
        }
        // If the surface is not valid yet, surfaceCreated attaches it later.
        if (surfaceView.getHolder().getSurface() != null && surfaceView.getHolder().getSurface().isValid()) {
            mp.setDisplay(surfaceView.getHolder());
        }
        // Order on preparation: onPrepared, then an optional seek to startPosition, then start and
        // onStartPlaying.
        mp.setOnPreparedListener(p -> {
            prepared = true;
            if (listener != null) {
                listener.onPrepared();
            }
            if (startPosition > 0) {
                p.seekTo(startPosition);
            }
            p.start();
            if (listener != null) {
                listener.onStartPlaying();
            }
        });
        mp.setOnCompletionListener(p -> {
            if (listener != null) {
                listener.onCompletion();
            }
        });
        mp.setOnSeekCompleteListener(p -> {
            if (listener != null) {
                listener.onSeekComplete();
            }
        });
        mp.setOnBufferingUpdateListener((p, percent) -> {
            if (listener != null) {
                listener.onBufferingUpdate(percent);
            }
        });
        mp.setOnInfoListener((p, what, extra) -> {
            if (listener != null) {
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    listener.onBufferStart();
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    listener.onBufferEnd();
                }
                listener.onInfo(null, what, extra);
            }
            // Returning true marks the info as handled.
            return true;
        });
        mp.setOnErrorListener((p, what, extra) -> {
            if (listener != null) {
                listener.onError(null, what, extra);
            }
            // Returning true marks the error as handled, so MediaPlayer does not go on to call the
            // completion listener.
            return true;
        });
        // Returns at once; the listeners above fire later.
        mp.prepareAsync();
    }

    /** Plays the current video again in quality, from position (ms), or from where it is at -1. */
    public void changeQuality(MVAntistealing.Quality quality, int position) {
        if (currentVideo == null) {
            return;
        }
        // Read before playVideo, since its stop clears prepared and getCurrentPosition would then
        // return 0. Example: at 42000 ms with position -1, from is 42000.
        int from = position >= 0 ? position : (int) getCurrentPosition();
        currentVideo.setQuality(quality.getName());
        playVideo(currentVideo);
        // Set after playVideo, which zeroes it; the prepared callback reads it only after
        // prepareAsync finishes.
        startPosition = from;
    }

    /** Resumes a paused video. */
    public void continuePlay() {
        // Works only on a prepared, paused player; after stop, prepared is false, so this does
        // nothing until a new open.
        if (player != null && prepared && !player.isPlaying()) {
            player.start();
            if (listener != null) {
                listener.onStartPlaying();
            }
        }
    }

    public void pause() {
        if (player != null && prepared && player.isPlaying()) {
            player.pause();
        }
    }

    public void stop() {
        // The player is kept, but it must be opened again before it can play.
        if (player != null && prepared) {
            player.stop();
        }
        prepared = false;
    }

    public void release() {
        if (player != null) {
            // Frees the native player; the next playVideo creates a fresh one.
            player.release();
            player = null;
        }
        prepared = false;
    }

    public boolean isPlaying() {
        return player != null && prepared && player.isPlaying();
    }

    public void seekTo(int position) {
        // Ignored until prepared; to start a video part way, use changeQuality's position, which
        // is applied when preparation ends.
        if (player != null && prepared) {
            player.seekTo(position);
        }
    }

    public long getCurrentPosition() {
        // 0 while not prepared, including while the address is being fetched.
        return player != null && prepared ? player.getCurrentPosition() : 0;
    }

    public long getDuration() {
        return player != null && prepared ? player.getDuration() : 0;
    }
}
