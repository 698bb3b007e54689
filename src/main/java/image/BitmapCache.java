/*
 * Supplies the media session's pictures. Two resource bitmaps are decoded on first request and
 * then reused. Covers are fetched through Glide into an 8-entry LruCache keyed by url. download
 * and clearPending both post their work to the main thread, so pending is only touched there, and
 * each new download clears the previous target before starting its own.
 */
package image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import pref.AppContextHolder;

/**
 * The pictures the media session shows: covers fetched by url and kept in memory, the default
 * cover and the app logo. One download runs at a time; a new one or clearPending drops the last.
 */
public final class BitmapCache {

    public interface Callback {
        void onBitmap(Bitmap bitmap);
    }

    public static final BitmapCache INSTANCE = new BitmapCache();

    /**
     * LruCache's default sizeOf counts each entry as 1, so at most 8 covers are kept and the least
     * recently used goes first.
     */
    private final LruCache<String, Bitmap> covers = new LruCache<>(8);
    private final Handler main = new Handler(Looper.getMainLooper());
    private Bitmap defaultBitmap;
    private Bitmap appLogo;
    private CustomTarget<Bitmap> pending;

    private BitmapCache() {
    }

    private static Context context() {
        return AppContextHolder.getContext();
    }

    /**
     * synchronized so two threads asking at once decode the resource only once and share one
     * bitmap.
     */
    public synchronized Bitmap getDefaultBitmap() {
        if (defaultBitmap == null) {
            defaultBitmap = BitmapFactory.decodeResource(context().getResources(), R.drawable.music_loacl_bg);
        }
        return defaultBitmap;
    }

    public synchronized Bitmap getAppLogo() {
        if (appLogo == null) {
            appLogo = BitmapFactory.decodeResource(context().getResources(), R.drawable.app_logo);
        }
        return appLogo;
    }

    public Bitmap getCached(String url) {
        // A null url returns null instead of querying, since LruCache rejects null keys.
        return url == null ? null : covers.get(url);
    }

    /** Fetches url's picture, keeps it and hands it to callback on the main thread. */
    public void download(final String url, final Callback callback) {
        main.post(() -> {
            clearPendingNow();
            pending = new CustomTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    // pending is reset first so a later clearPendingNow does not clear a target
                    // that has already delivered.
                    pending = null;
                    covers.put(url, resource);
                    callback.onBitmap(resource);
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {
                }
            };
            Glide.with(context()).asBitmap().load(url).into(pending);
        });
    }

    public void clearPending() {
        main.post(this::clearPendingNow);
    }

    private void clearPendingNow() {
        if (pending != null) {
            Glide.with(context()).clear(pending);
            pending = null;
        }
    }
}
