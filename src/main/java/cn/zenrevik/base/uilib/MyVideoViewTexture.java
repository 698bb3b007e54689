/*
 * Drives a MediaPlayer that draws into this view's SurfaceTexture. A player is built only once
 * both a path and a surface exist, so setVideoPath and onSurfaceTextureAvailable each try to open
 * it, and whichever comes second succeeds. start and pause record the wish in playWhenReady, which
 * the prepared callback honours, so callers may start before preparation ends. Scaling is a
 * transform matrix, worked out again whenever the view or the video changes size.
 */
package cn.zenrevik.base.uilib;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

/**
 * Plays a video file or stream into a TextureView. The video is fitted to the view according to
 * the scale type: SCALE_FIT shows it whole, SCALE_FILL stretches it, SCALE_CENTER_CROP fills the
 * view and cuts the overflow.
 */
public class MyVideoViewTexture extends TextureView implements TextureView.SurfaceTextureListener {

    public static final int SCALE_FIT = 0;
    public static final int SCALE_FILL = 1;
    public static final int SCALE_CENTER_CROP = 2;

    private MediaPlayer player;
    private Surface surface;
    private String path;
    /**
     * Looping, volume and scale type are kept here so that a player built later gets them; the
     * setters also push them to a live player.
     */
    private boolean looping;
    private float volume = 1f;
    private int scaleType = SCALE_FIT;
    /**
     * True only between the prepared callback and the next release; start and pause check it so
     * the player is never driven before it is ready.
     */
    private boolean prepared;
    private boolean playWhenReady;
    private MediaPlayer.OnErrorListener errorListener;
    private MediaPlayer.OnInfoListener infoListener;

    public MyVideoViewTexture(Context context) {
        this(context, null);
    }

    public MyVideoViewTexture(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public void setVideoPath(String path) {
        this.path = path;
        openVideo();
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
        if (player != null) {
            player.setLooping(looping);
        }
    }

    public void setVolume(float volume) {
        this.volume = volume;
        if (player != null) {
            player.setVolume(volume, volume);
        }
    }

    public void setScaleType(int scaleType) {
        this.scaleType = scaleType;
        applyScale();
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        this.errorListener = listener;
    }

    public void setOnInfoListener(MediaPlayer.OnInfoListener listener) {
        this.infoListener = listener;
    }

    public void start() {
        playWhenReady = true;
        if (player != null && prepared) {
            player.start();
        }
    }

    public void pause() {
        playWhenReady = false;
        if (player != null && prepared && player.isPlaying()) {
            player.pause();
        }
    }

    public void stopPlayback() {
        playWhenReady = false;
        releasePlayer();
    }

    private void openVideo() {
        // Any earlier player is released first, so a new path replaces the old video instead of
        // running a second player.
        releasePlayer();
        if (path == null || surface == null) {
            return;
        }
        player = new MediaPlayer();
        player.setSurface(surface);
        player.setLooping(looping);
        player.setVolume(volume, volume);
        player.setOnPreparedListener(mp -> {
            prepared = true;
            if (playWhenReady) {
                mp.start();
            }
        });
        player.setOnVideoSizeChangedListener((mp, w, h) -> applyScale());
        player.setOnInfoListener((mp, what, extra) -> infoListener != null && infoListener.onInfo(mp, what, extra));
        player.setOnErrorListener((mp, what, extra) -> errorListener != null && errorListener.onError(mp, what, extra));
        // A failure here leaves the player unprepared and is reported as an unknown error with the
        // I/O extra, through the same listener as later errors.
        try {
            player.setDataSource(path);
            player.prepareAsync();
        } catch (Exception e) {
            if (errorListener != null) {
                errorListener.onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
            }
        }
    }

    private void releasePlayer() {
        prepared = false;
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void applyScale() {
        if (player == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        int vw = player.getVideoWidth();
        int vh = player.getVideoHeight();
        Matrix matrix = new Matrix();
        // Without a video size yet, or with SCALE_FILL, the identity matrix is kept and
        // TextureView stretches the frame to the view; any other scale type value acts as
        // SCALE_FIT.
        if (vw > 0 && vh > 0 && scaleType != SCALE_FILL) {
            float sx = (float) vw / getWidth();
            float sy = (float) vh / getHeight();
            // Example: a 1000x500 view and a 1920x1080 video give sx 1.92 and sy 2.16. Fit divides
            // by 2.16, giving scales of 0.889 and 1: an 889x500 picture with bars at the sides.
            // Crop divides by 1.92, giving 1 and 1.125: a 1000x562 picture cut at the top and
            // bottom.
            float fit = scaleType == SCALE_CENTER_CROP ? 1f / Math.min(sx, sy) : 1f / Math.max(sx, sy);
            matrix.setScale(sx * fit, sy * fit, getWidth() / 2f, getHeight() / 2f);
        }
        setTransform(matrix);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        openVideo();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
        applyScale();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        releasePlayer();
        if (surface != null) {
            surface.release();
            surface = null;
        }
        // Returning true lets the view release the SurfaceTexture itself once the player and the
        // Surface are gone.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
