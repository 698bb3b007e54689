/*
 * Connects to KwMediaSessionService through a MediaBrowserCompat and relays that session's
 * metadata, playback state and queue to the registered PlaybackListener objects. connect() builds
 * the browser. When ConnectionCallback.onConnected fires, it creates the controller from the
 * session token, registers ControllerCallback, pushes the current metadata and state once, signals
 * the ReadyListener and subscribes to the browser root. SubscriptionCallback then appends each
 * loaded child to the controller's queue and asks it to prepare. disconnect() unregisters and
 * clears both controller and browser, so the next connect() starts over.
 */
package cn.zenrevik.mod.mediaSession;

import android.content.ComponentName;
import android.content.Context;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import logging.Logger;

import java.util.ArrayList;
import java.util.List;

public class MediaSessionManager {

    private final Context context;

    /**
     * Media Browser, 用于客户端链接服务
     */
    private MediaBrowserCompat browser;

    /**
     * Media Controller 用于控制 Session
     */
    @Nullable
    private MediaControllerCompat controller;

    /**
     * The three callback objects are created once and reused across reconnects, and disconnect()
     * unregisters controllerCallback by this same instance.
     */
    private final ConnectionCallback connectionCallback = new ConnectionCallback();

    private final ControllerCallback controllerCallback = new ControllerCallback();

    private final SubscriptionCallback subscriptionCallback = new SubscriptionCallback();

    private ReadyListener readyListener;

    /**
     * Listeners are called in insertion order. Adding one twice makes it fire twice, and
     * removePlaybackListener drops only one copy.
     */
    private List<PlaybackListener> listeners = new ArrayList<>();

    public MediaSessionManager(Context context) {
        this.context = context;
    }

    public void addPlaybackListener(PlaybackListener listener) {
        listeners.add(listener);
    }

    public void removePlaybackListener(PlaybackListener listener) {
        listeners.remove(listener);
    }

    public boolean isConnected() {
        return browser != null && browser.isConnected();
    }

    /**
     * 链接 MediaBrowserService
     */
    public void connect() {
        // Only one browser exists at a time. While one is present, even one still connecting, a
        // repeated call only logs.
        if (browser == null) {
            browser = new MediaBrowserCompat(context,
                    new ComponentName(context, KwMediaSessionService.class),
                    connectionCallback,
                    null);
            browser.connect();
            Logger.log("MediaBrowserManager", "[onStart]: do connect");
        } else {
            Logger.trace("MediaBrowserManager", "[onStart]: Creating MediaBrowser, and connecting");
        }
    }

    /**
     * 断开 Service
     */
    public void disconnect() {
        if (controller != null) {
            controller.unregisterCallback(controllerCallback);
            controller = null;
        }
        // A browser that is still connecting or has failed is also disconnected and cleared, so a
        // later connect() builds a new one.
        if (browser != null) {
            browser.disconnect();
            browser = null;
        }

        Logger.log("MediaBrowserManager", "[onStop] MediaBrowser onStop");
    }

    public void setReadyListener(ReadyListener listener) {
        readyListener = listener;
    }

    /* package */
    interface ReadyListener {
        void onReady();
    }

    public class ConnectionCallback extends MediaBrowserCompat.ConnectionCallback {

        @Override
        public void onConnected() {
            Logger.log("MediaBrowserManager", "[onConnected]");
            try {
                // getSessionToken is valid only once the browser is connected, which is why the
                // controller is built here. Any exception from here to onReady is logged and skips
                // the remaining steps, including the ready signal.
                controller = new MediaControllerCompat(context, browser.getSessionToken());
                // 订阅
                controller.registerCallback(controllerCallback);
                // 第一次手动触发一次元数据和状态的回调
                controllerCallback.onMetadataChanged(controller.getMetadata());
                controllerCallback.onPlaybackStateChanged(controller.getPlaybackState());
                readyListener.onReady();
            } catch (Exception e) {
                Logger.d("MediaBrowserManager", "[onConnected] error: " + e.getMessage());
            }

            // Subscribing sits outside the try, so it still runs when controller setup failed. The
            // null check guards against a browser that disconnect() has already cleared.
            if (browser != null) {
                browser.subscribe(browser.getRoot(), subscriptionCallback);
            }
        }

        @Override
        public void onConnectionSuspended() {
            // Suspension and failure only log and leave browser and controller in place, so
            // connect() will not build a new browser until disconnect() clears the old one.
            Logger.log("MediaBrowserManager", "[onConnectionSuspended]");
        }

        @Override
        public void onConnectionFailed() {
            Logger.log("MediaBrowserManager", "[onConnectionFailed]");
        }
    }

    public class ControllerCallback extends MediaControllerCompat.Callback {

        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            // These loops iterate the live ArrayList, so a listener must not add or remove
            // listeners from inside a callback, or the iterator throws
            // ConcurrentModificationException.
            for (PlaybackListener listener : listeners) {
                listener.onMetadataChanged(metadata);
            }
        }

        @Override
        public void onPlaybackStateChanged(@Nullable PlaybackStateCompat state) {
            for (PlaybackListener listener : listeners) {
                listener.onPlaybackStateChanged(state);
            }
        }

        @Override
        public void onQueueChanged(List<MediaSessionCompat.QueueItem> queue) {
            super.onQueueChanged(queue);
            for (PlaybackListener listener : listeners) {
                listener.onQueueChanged(queue);
            }
        }

        /**
         * Routed through onPlaybackStateChanged with an empty STATE_NONE PlaybackStateCompat.
         */
        @Override
        public void onSessionDestroyed() {
            // PlaybackListener has no destroyed method, so listeners learn that the session ended
            // only as this state with unknown position and speed 0.
            onPlaybackStateChanged(new PlaybackStateCompat.Builder()
                    .setState(PlaybackStateCompat.STATE_NONE,
                            PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 0f)
                    .build());
        }
    }

    public class SubscriptionCallback extends MediaBrowserCompat.SubscriptionCallback {
        @Override
        public void onChildrenLoaded(@NonNull String parentId,
                                     @NonNull List<MediaBrowserCompat.MediaItem> children) {
            // Reading the field once keeps the null check and the loop on the same controller.
            // After disconnect() this returns without touching the queue.
            MediaControllerCompat controller = MediaSessionManager.this.controller;
            if (controller == null) return;
            for (MediaBrowserCompat.MediaItem item : children) {
                // Descriptions are appended without any check, so a repeated load appends the same
                // items again.
                controller.addQueueItem(item.getDescription());
            }

            // prepare() is sent once after the whole batch, even when children is empty.
            controller.getTransportControls().prepare();
        }
    }

    public interface PlaybackListener {
        void onQueueChanged(List<MediaSessionCompat.QueueItem> queue);
        void onMetadataChanged(MediaMetadataCompat metadata);
        void onPlaybackStateChanged(@NonNull PlaybackStateCompat state);
    }

}
