/*
 * Keeps one ongoing playback-control notification in step with the player state, and offers static
 * helpers for download-progress and default notifications. After init registers the player-state
 * listener, a change in play type, content id or status rebuilds the notification at once and
 * posts it 500 ms later, replacing any post still pending. A cover url change loads the artwork
 * asynchronously and posts as soon as it arrives for the same content. The dedupe fields, the
 * cover cache and pendingNotifyTask are shared by these paths, and building and cancelling check
 * that they run on the main thread; release undoes init.
 */
package app.notification;

import logging.Logger;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import cn.zenrevik.base.util.StringUtils;
import cn.zenrevik.base.util.ThreadUtils;
import cn.zenrevik.bean.PlayContent;
import cn.zenrevik.mod.playcontrol.PlayerState;
import cn.zenrevik.mod.playcontrol.PlayerStateManager;

import intents.PendingIntentFactory;
import intents.PlayPendingIntentFactory;

import functions.Producer;

import app.fm.PlayerStateChangeObserverDefaults;

import app.playback.NetworkHelper;

import imageloader.ImageLoader;
import imagetarget.ImageDataSource;
import imagetarget.ImageLoadListener;

// 播放通知管理
public class PlayNotificationManager implements NetworkHelper {
    /**
     * This instance is created eagerly when the class loads, and getInstance just returns it.
     */
    private static final PlayNotificationManager instance = new PlayNotificationManager();
    /**
     * A non-null value means initialized: init ignores repeat calls while it is set, release
     * clears it so init can run again, and scheduling and building return early while it is null.
     */
    private Context appContext;
    private PendingIntentFactory pendingIntentFactory;
    private NotificationManager notificationManager;
    /**
     * Bound to the main looper, so both the delayed post and its removal happen on the main
     * thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PlayerStateManager.PlayerStateChangeObserver playerStateListener = new PlayerStateManager.PlayerStateChangeObserver() {
        @Override
        public void onStateChanged(final PlayerState nowPlayerState) {
            // Rebuilds only on a real change of the play key, so repeated callbacks for the same
            // state post nothing.
            Logger.debug("KwNotificationManager", "[onPlayerStateChange]---------------------------------------------start");
            if (nowPlayerState == null) {
                Logger.debug("KwNotificationManager", "[onPlayerStateChange]-playerState is NULL");
                return;
            }
            PlayContent content = nowPlayerState.getContent();
            int nowPlayType = nowPlayerState.getPlayType();
            // Missing content maps to id -1, so "no content" compares as its own id against the
            // last one.
            final long nowPlayId = content == null ? -1L : content.id;
            PlayerState.Status nowStatus = nowPlayerState.getStatus();
            Logger.debug("KwNotificationManager", "[onPlayerStateChange]-nowPlayType:" + nowPlayType + " nowPlayId:" + nowPlayId + " nowState:" + nowStatus + " lastPlayType:" + PlayNotificationManager.this.lastPlayType + " lastPlayId:" + PlayNotificationManager.this.lastPlayId + " lastStatus:" + PlayNotificationManager.this.lastStatus + " name:" + nowPlayerState.getTrackName());
            // For example, a second PLAYING callback for id 42 with the same type is ignored,
            // while PLAYING to PAUSE for id 42 counts as a change.
            if (nowPlayType != PlayNotificationManager.this.lastPlayType || nowPlayId != PlayNotificationManager.this.lastPlayId || PlayNotificationManager.this.lastStatus != nowPlayerState.getStatus()) {
                PlayNotificationManager.this.lastPlayType = nowPlayType;
                PlayNotificationManager.this.lastPlayId = nowPlayId;
                PlayNotificationManager.this.lastStatus = nowStatus;
                // false means the cached cover is reused only if it was loaded for the current
                // cover url.
                PlayNotificationManager.this.schedulePlayNotification(false);
            }
        }

        @Override
        public void onSeek(int positionMs) {
            // Seek and pause only delegate to the shared defaults; they never touch the
            // notification.
            PlayerStateChangeObserverDefaults.onSeek(this, positionMs);
        }

        @Override
        public void onPause() {
            PlayerStateChangeObserverDefaults.onPause(this);
        }

        @Override
        public void onCoverChanged() {
            Logger.debug("KwNotificationManager", "[onPlayStateCoverChange]-------------------start");
            // Reads the latest state from the manager, since this callback gets no state argument.
            PlayerState playerState = PlayerStateManager.getInstance().getPlayerState();
            if (playerState == null) {
                Logger.debug("KwNotificationManager", "[onPlayStateCoverChange]-1-return");
                return;
            }
            String nowImage = StringUtils.nullToEmpty(playerState.getCoverUrl());
            Logger.debug("KwNotificationManager", "[onPlayStateCoverChange]-lastImage:" + PlayNotificationManager.this.coverUrl + " nowImage:" + nowImage);
            // Null and empty urls compare equal here, so going from null to "" does not reload.
            // The raw value, possibly null, is stored.
            if (!StringUtils.nullToEmpty(PlayNotificationManager.this.coverUrl).equals(nowImage)) {
                PlayNotificationManager.this.coverUrl = playerState.getCoverUrl();
                PlayNotificationManager.this.updateImage(playerState);
            }
        }
    };
    @Nullable
    private Runnable pendingNotifyTask = null;
    /**
     * The last play key seen by the listener; it starts at 0, 0 and null, so the first callback
     * that has a status always counts as a change.
     */
    private int lastPlayType;
    private long lastPlayId;
    private PlayerState.Status lastStatus;
    /**
     * The last cover url seen by onCoverChanged, used only to detect a change.
     */
    private String coverUrl;
    /**
     * This bitmap is cached together with the url it was loaded for; schedulePlayNotification
     * reuses it only while that url matches the player's cover url.
     */
    private Bitmap coverBitmap;
    private String coverBitmapUrl;

    // 构造
    private PlayNotificationManager() {
    }

    public static synchronized PlayNotificationManager getInstance() {
        return instance;
    }

    @Override // NetworkHelper
    public void init(@Nullable Context context) {
        // A null context is ignored, and a second init while initialized does nothing.
        if (context == null || appContext != null) {
            return;
        }
        Logger.debug("KwNotificationManager", "[init]");
        // Keeps the application context, which lives as long as the process, instead of the
        // caller's context.
        appContext = context.getApplicationContext();
        notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        pendingIntentFactory = new PlayPendingIntentFactory();
        // The listener is registered before the first post, so a state change from now on
        // schedules an update.
        PlayerStateManager.getInstance().addPlayerStateListener(playerStateListener);
        // The init path posts at once, with the loading placeholder as album art.
        schedulePlayNotification(true);
    }

    @Override // NetworkHelper
    public void release() {
        // cancelAll removes every notification this app posted, download notifications included,
        // not only the play notification.
        PlayerStateManager.getInstance().removePlayerStateListener(playerStateListener);
        Logger.info("KwNotificationManager", "[release-cancelAll]");
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }
        // With the context cleared, any later schedulePlayNotification returns early until init
        // runs again.
        appContext = null;
        pendingIntentFactory = null;
        // This drops a post still pending, so it cannot bring the notification back after
        // cancelAll.
        clearPlayStateNotification();
    }

    @SuppressLint({"NewApi", "NewApi"})
    @Nullable
    private Notification buildPlayNotification(@Nullable Bitmap bitmap, boolean updatePic) {
        // The message producer is passed lazily, so its text is built only when the check fails.
        ThreadUtils.checkMainThread(new Producer<String>() {
            @Override
            public String invoke() {
                return "KwNotificationManager#getPlayNotification() must call In MainThread!!";
            }
        });
        Context context = appContext;
        // The context is null before init or after release, and then no notification is built.
        if (context == null) {
            Logger.info("KwNotificationManager", "getPlayNotification_ context is null, stop here");
            return null;
        }
        // Each pending intent comes from the factory by its request code and is wired below to the
        // content intent or to one button; if any of the seven is null, nothing is built.
        PendingIntent dollyPending = pendingIntentFactory.create(67333, context);
        PendingIntent prePending = pendingIntentFactory.create(67334, context);
        PendingIntent nextPending = pendingIntentFactory.create(67335, context);
        PendingIntent playPending = pendingIntentFactory.create(67336, context);
        PendingIntent deskPending = pendingIntentFactory.create(67337, context);
        PendingIntent exitPending = pendingIntentFactory.create(67343, context);
        PendingIntent favPending = pendingIntentFactory.create(67338, context);
        PlayerState playerState = PlayerStateManager.getInstance().getPlayerState();
        if (playerState == null) {
            Logger.info("KwNotificationManager", "getPlayNotification_ playerState is null, stop here");
            return null;
        }
        String trackName = playerState.getTrackName();
        String albumName = playerState.getArtist();
        String ticker = buildSubtitle(playerState);
        if (dollyPending == null || prePending == null || nextPending == null || playPending == null || deskPending == null || exitPending == null || favPending == null) {
            Logger.info("KwNotificationManager", "getPlayNotification_ " + trackName + " intent error, stop here");
            return null;
        }
        Logger.info("KwNotificationManager", "[getPlayNotification] build");
        NotificationCompat.Builder builder = null;
        // On Android O and later, the silent low-importance channel is created on first use. If
        // the lookup or creation throws, the builder falls back to having no channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                if (notificationManager.getNotificationChannel("cn.zenrevik.kwmusiccarfxxxxxxx") == null) {
                    NotificationChannel channel = new NotificationChannel("cn.zenrevik.kwmusiccarfxxxxxxx", "tunebox", NotificationManager.IMPORTANCE_LOW);
                    channel.setSound(null, null);
                    notificationManager.createNotificationChannel(channel);
                }
                builder = new NotificationCompat.Builder(context, "cn.zenrevik.kwmusiccarfxxxxxxx");
            } catch (Exception e1) {
            }
            if (builder == null) {
                builder = new NotificationCompat.Builder(context);
            }
        } else {
            builder = new NotificationCompat.Builder(context);
        }
        builder.setSmallIcon(cn.zenrevik.kwmusiccarfxxxxxxx.R.drawable.small_logo);
        builder.setContentTitle(trackName);
        builder.setContentText(albumName);
        builder.setTicker(ticker);
        builder.setContentIntent(dollyPending);
        // Ongoing means the user cannot swipe it away; only a cancel call removes it.
        builder.setOngoing(true);
        Logger.info("KwNotificationManager", "getPlayNotification_ " + trackName + " playerState:" + playerState.getStatus());
        // A fresh RemoteViews is made on each build, so with updatePic false the albumart view
        // shows whatever the layout holds, not the earlier artwork.
        RemoteViews remoteViews = createBigRemoteViews(context);
        updateRemoteViews(remoteViews, bitmap, updatePic, trackName, albumName, ticker);
        remoteViews.setOnClickPendingIntent(cn.zenrevik.kwmusiccarfxxxxxxx.R.id.prev, prePending);
        remoteViews.setOnClickPendingIntent(cn.zenrevik.kwmusiccarfxxxxxxx.R.id.playpause, playPending);
        remoteViews.setOnClickPendingIntent(cn.zenrevik.kwmusiccarfxxxxxxx.R.id.next, nextPending);
        remoteViews.setOnClickPendingIntent(cn.zenrevik.kwmusiccarfxxxxxxx.R.id.desk_lrc_control, deskPending);
        remoteViews.setOnClickPendingIntent(cn.zenrevik.kwmusiccarfxxxxxxx.R.id.exitapp, exitPending);
        remoteViews.setOnClickPendingIntent(cn.zenrevik.kwmusiccarfxxxxxxx.R.id.favorite, favPending);
        // The custom view is used only for the expanded form; the collapsed form uses the standard
        // title and text set above.
        builder.setCustomBigContentView(remoteViews);
        return builder.build();
    }

    /**
     * The notification is built now, so a delayed post shows the state as of this call. With
     * false, albumart is set only from the cover last loaded for the current cover url.
     */
    private void schedulePlayNotification(boolean init) {
        if (appContext == null) {
            return;
        }
        // The init post is not delayed and does not cancel a pending task; a null notification is
        // still posted and then skipped in updatePlayStateInit.
        if (init) {
            Notification notification = buildPlayNotification(null, true);
            pendingNotifyTask = () -> updatePlayStateInit(notification);
            mainHandler.post(pendingNotifyTask);
            return;
        }
        PlayerState state = PlayerStateManager.getInstance().getPlayerState();
        // For example, if the cached url and the state's cover are both "a.jpg", the cached bitmap
        // is reused with updatePic true. For "b.jpg", or when nothing is cached, the cover is null
        // and the art waits for updateImage.
        Bitmap cover = state != null && coverBitmapUrl != null && coverBitmapUrl.equals(state.getCoverUrl()) ? coverBitmap : null;
        Notification notification = buildPlayNotification(cover, cover != null);
        if (notification != null) {
            // Cancelling before replacing debounces updates: three changes within 500 ms lead to
            // only the last one being posted.
            cancelNotifyTask();
            pendingNotifyTask = () -> updatePlayState(notification);
            mainHandler.postDelayed(pendingNotifyTask, 500L);
        }
    }

    private void cancelNotifyTask() {
        ThreadUtils.checkMainThread(new Producer<String>() {
            @Override
            public String invoke() {
                return "KwNotificationManager#cancelNotifyTask must call in MainThread!";
            }
        });
        // The field is cleared before removal, so a runnable that already ran, and cleared itself,
        // is not removed again.
        Runnable pendingTask = this.pendingNotifyTask;
        this.pendingNotifyTask = null;
        if (pendingTask != null) {
            Logger.info("KwNotificationManager", "[cancelNotifyTask]");
            mainHandler.removeCallbacks(pendingTask);
        }
    }

    /**
     * This only drops the pending post; a notification already shown stays up.
     */
    private void clearPlayStateNotification() {
        Logger.info("KwNotificationManager", "[internalClearPlayStateNotification]");
        cancelNotifyTask();
    }

    private void updatePlayStateInit(Notification notification) {
        // Clearing the field marks the post as done, so a later cancelNotifyTask has nothing to
        // remove.
        pendingNotifyTask = null;
        if (notification != null) {
            try {
                Logger.info("KwNotificationManager", "[updatePlayState]-init-updateNotify");
                // Every play-notification post uses this same fixed id, so each one replaces the
                // last.
                notificationManager.notify(1073741823, notification);
            } catch (Exception e1) {
                Logger.error("KwNotificationManager", " m:updatePlayState1 ", e1);
            }
        }
    }

    private void updatePlayState(Notification notification) {
        pendingNotifyTask = null;
        try {
            Logger.info("KwNotificationManager", "[updatePlayState]-updateNotify");
            // The notification is non-null here, because schedulePlayNotification posts this
            // runnable only for a built notification.
            notificationManager.notify(1073741823, notification);
        } catch (Exception e1) {
            Logger.error("KwNotificationManager", " m:updatePlayState2 ", e1);
        }
    }

    private void cancelPlayNotification() {
        Logger.info("KwNotificationManager", "[cancel]");
        clearPlayStateNotification();
    }

    /**
     * Called when the cover url changes: it posts right away, either with the loaded bitmap or,
     * for an empty url, with the placeholder.
     */
    private void updateImage(final PlayerState playerState) {
        Context context = appContext;
        if (context == null || playerState == null) {
            Logger.debug("KwNotificationManager", "[updateImage]-1-return");
            return;
        }
        Logger.debug("KwNotificationManager", "[updateImage]");
        // The url, play type and content id captured here identify which track this load belongs
        // to.
        final String nowImage = playerState.getCoverUrl();
        PlayContent content = playerState.getContent();
        final int playType = playerState.getPlayType();
        final long requestId = content == null ? -1L : content.id;
        Logger.debug("KwNotificationManager", "[updateImage]-nowImage:" + nowImage);
        if (!TextUtils.isEmpty(nowImage)) {
            // The image is loaded asynchronously at size 300 and quality 50; the listener runs
            // later, when loading finishes.
            ImageLoader.with(context).asBitmap().load(nowImage).apply(ImageLoader.newOptions().size(300).quality(50)).into(new ImageLoadListener<Bitmap>() {
                @Override
                public void onImageLoaded(@NonNull Bitmap bigBitmap, @Nullable ImageDataSource dataSource) {
                    PlayerState nowPlayerState = PlayerStateManager.getInstance().getPlayerState();
                    if (nowPlayerState == null) {
                        Logger.info("KwNotificationManager", "[updateImage]-nowPlayerState is NULL return");
                        return;
                    }
                    PlayContent nowContent = nowPlayerState.getContent();
                    int nowPlayType = nowPlayerState.getPlayType();
                    long nowPlayId = nowContent == null ? -1L : nowContent.id;
                    // A result for a track that is no longer current is dropped: a load started
                    // for id 7 that finishes after id 8 began is ignored. Only the type and id are
                    // compared, not the url.
                    if (nowPlayType != playType || nowPlayId != requestId) {
                        Logger.info("KwNotificationManager", "[updateImage]-nowPlayerState content is DIFF return");
                        return;
                    }
                    // The bitmap is cached with its url, so later state-driven rebuilds keep
                    // showing it.
                    coverBitmap = bigBitmap;
                    coverBitmapUrl = nowImage;
                    Notification notification = buildPlayNotification(bigBitmap, true);
                    // The immediate post supersedes a pending debounced one, which was built
                    // earlier and may lack this artwork.
                    cancelNotifyTask();
                    if (notification != null) {
                        try {
                            Logger.info("KwNotificationManager", "[updateImage]-useBitmap-updateNotify");
                            notificationManager.notify(1073741823, notification);
                        } catch (Exception e1) {
                            Logger.error("KwNotificationManager", " m:updatePlayState2 ", e1);
                        }
                    }
                }
            });
            return;
        }
        // An empty cover url skips loading and posts the loading placeholder at once.
        Notification notification = buildPlayNotification(null, true);
        cancelNotifyTask();
        if (notification != null) {
            try {
                Logger.info("KwNotificationManager", "[updateImage]-noBitmap-updateNotify");
                notificationManager.notify(1073741823, notification);
            } catch (Exception e1) {
                Logger.error("KwNotificationManager", " m:updatePlayState3 ", e1);
            }
        }
    }

    /**
     * With isNotifyImageReady false, the albumart view is left untouched; the text and the play or
     * pause icon are always set.
     */
    private void updateRemoteViews(@Nullable RemoteViews remoteViews, @Nullable Bitmap bigBitmap, boolean isNotifyImageReady, String trackName, String albumName, String ticker) {
        if (remoteViews == null) {
            Logger.debug("KwNotificationManager", "[updateRemoteViews]-is NULL return");
            return;
        }
        PlayerState playerState = PlayerStateManager.getInstance().getPlayerState();
        // Only PLAYING shows the stop icon; every other status shows play.
        boolean isPlaying = playerState.getStatus() == PlayerState.Status.PLAYING;
        Logger.debug("KwNotificationManager", "[updateRemoteViews]-playStatus:" + playerState.getStatus() + " updatePic:" + isNotifyImageReady);
        // 更新图片
        if (isNotifyImageReady) {
            // A null or recycled bitmap falls back to the loading placeholder, since a recycled
            // bitmap cannot be drawn.
            if (bigBitmap == null) {
                remoteViews.setImageViewResource(cn.zenrevik.kwmusiccarfxxxxxxx.R.id.albumart, cn.zenrevik.kwmusiccarfxxxxxxx.R.drawable.lyric_cover_loading);
            } else if (bigBitmap.isRecycled()) {
                remoteViews.setImageViewResource(cn.zenrevik.kwmusiccarfxxxxxxx.R.id.albumart, cn.zenrevik.kwmusiccarfxxxxxxx.R.drawable.lyric_cover_loading);
            } else {
                remoteViews.setImageViewBitmap(cn.zenrevik.kwmusiccarfxxxxxxx.R.id.albumart, bigBitmap);
            }
        }
        remoteViews.setTextViewText(cn.zenrevik.kwmusiccarfxxxxxxx.R.id.trackname, trackName);
        remoteViews.setTextViewText(cn.zenrevik.kwmusiccarfxxxxxxx.R.id.artistalbum, albumName);
        remoteViews.setImageViewResource(cn.zenrevik.kwmusiccarfxxxxxxx.R.id.playpause, isPlaying ? cn.zenrevik.kwmusiccarfxxxxxxx.R.drawable.notification_stop : cn.zenrevik.kwmusiccarfxxxxxxx.R.drawable.notification_play);
        Logger.debug("KwNotificationManager", "[updateRemoteViews]-remoteView- playpause icon isPlaying:" + isPlaying);
    }

    // 大图样式
    @NonNull
    private RemoteViews createBigRemoteViews(@NonNull Context appContext) {
        RemoteViews remoteViews = new RemoteViews(appContext.getPackageName(), cn.zenrevik.kwmusiccarfxxxxxxx.R.layout.big_statusbar);
        Logger.debug("KwNotificationManager", "getBigRemoteViews-create");
        return remoteViews;
    }

    /**
     * The given id is cancelled through the system service only when the context is non-null, and
     * the singleton's pending play post is then dropped. Any Throwable is swallowed.
     */
    public static void cancelNotification(Context context, int notifyId) {
        try {
            if (context != null) {
                ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notifyId);
            }
            getInstance().cancelPlayNotification();
        } catch (Throwable th) {
        }
    }

    /**
     * With override set, cancelling first also drops the pending play post. A failure in notify,
     * such as a null context, is caught and printed.
     */
    public static void showNotification(Context context, int notifyId, Notification notification, boolean override) {
        if (override) {
            cancelNotification(context, notifyId);
        }
        try {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.notify(notifyId, notification);
        } catch (Throwable e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Below Android O this does nothing; channels exist only from O on.
     */
    public static void ensureChannel(Context context, NotificationCompat.Builder builder) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = getNotificationManager(context);
            String channelId = "cn.zenrevik.kwmusiccarfxxxxxxx";
            // The channel is created only if missing, and here with a badge shown. The settings
            // come from whichever path creates the channel first.
            if (nm.getNotificationChannel(channelId) == null) { // 频道不存在，添加
                NotificationChannel channel = new NotificationChannel(channelId, "tunebox", NotificationManager.IMPORTANCE_LOW);
                channel.setSound(null, null); // 不能出现声音
                channel.setShowBadge(true); // 显示角标
                getNotificationManager(context).createNotificationChannel(channel); // 加载频道
            }
            builder.setChannelId(channelId);
        }
    }

    /**
     * The builder is already posted when it is returned.
     */
    public static NotificationCompat.Builder buildDownloadNotification(Context context, int notifyId, String contentTitle, String contentTXT, boolean override, String ticker, int progress, PendingIntent intent) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(cn.zenrevik.kwmusiccarfxxxxxxx.R.drawable.notify_download);
        // The resource is decoded twice, once for the check and once for the icon, and each decode
        // is retried once on OutOfMemoryError.
        if (decodeBitmapWithRetry(context.getResources(), cn.zenrevik.kwmusiccarfxxxxxxx.R.drawable.notify_download_big) != null){
            builder.setLargeIcon(decodeBitmapWithRetry(context.getResources(), cn.zenrevik.kwmusiccarfxxxxxxx.R.drawable.notify_download_big));
        }
        builder.setContentTitle(contentTitle);
        builder.setContentText(contentTXT);
        builder.setTicker(ticker);
        builder.setContentIntent(intent);
        // For example, progress 45 shows 45 of 100, while 0 shows an indeterminate bar.
        builder.setProgress(100, progress, progress == 0); // 最大值为100，进度为0时显示为不确定进度
        builder.setOngoing(false);
        // The channel must be set before build, so the notification is posted into it on Android O
        // and later.
        ensureChannel(context, builder); // 设置 channel
        // The notification is shown under notifyId, and override decides whether that id is
        // cancelled first.
        showNotification(context, notifyId, builder.build(),override); // 显示进度条通知
        return builder;
    }

    /**
     * Returns null for a null context. On O and later it creates the shared channel on every call
     * and uses the platform builder; below O the compat builder is used, with auto-cancel.
     */
    public Notification buildDefaultNotification(Context context) {
        if (context == null) {
            return null;
        }
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String chId = "cn.zenrevik.kwmusiccarfxxxxxxx";
            NotificationChannel channel = new NotificationChannel(chId, "tunebox", NotificationManager.IMPORTANCE_LOW);
            channel.setSound(null, null); // 不能出现声音
            nm.createNotificationChannel(channel);
            Notification.Builder builder = new Notification.Builder(context, chId);
            builder.setTicker("Tunebox");
            builder.setContentText(getSloganText(context));
            builder.setContentTitle("Tunebox");
            builder.setSmallIcon(cn.zenrevik.kwmusiccarfxxxxxxx.R.drawable.app_logo);
            n = builder.build();
        } else {
            // Below Android O the compat builder ignores the channel id.
            NotificationCompat.Builder builder2 = new NotificationCompat.Builder(context,"cn.zenrevik.kwmusiccarfxxxxxxx");
            builder2.setSmallIcon(cn.zenrevik.kwmusiccarfxxxxxxx.R.drawable.app_logo).setContentTitle("Tunebox").setContentText(getSloganText(context)).setTicker("Tunebox").setAutoCancel(true);
            n = builder2.build();
        }
        return n;
    }

    /**
     * With no content, the slogan is returned whatever the status. For FAILED through PLAYING it
     * returns "artist-track", for example "A-B". BUFFERING gives the buffering text, and any other
     * status gives "".
     */
    private String buildSubtitle(PlayerState playerState) {
        String subtitle;
        if (playerState.getContent() == null) {
            return getSloganText(appContext);
        }
        switch (playerState.getStatus()) {
            case FAILED: // fall through
            case STOP: // fall through
            case PAUSE: // fall through
            case INIT: // fall through
            case PLAYING:
                subtitle = playerState.getArtist() + "-" + playerState.getTrackName();
                break;
            case BUFFERING:
                subtitle = "正在缓冲";
                break;
            default:
                subtitle = "";
                break;
        }
        return subtitle;
    }

    private String getSloganText(Context context) {
        if (context == null) {
            // "-" is the slogan text when no context is available, for example after release.
            return "-";
        }
        return context.getString(cn.zenrevik.kwmusiccarfxxxxxxx.R.string.play_slogan);
    }

    // 内存不足时回收后再试一次
    private static Bitmap decodeBitmapWithRetry(Resources resources, int resId) {
        try {
            return decodeBitmapSafely(resources, resId);
        } catch (OutOfMemoryError error) {
            System.gc();
            try {
                return decodeBitmapSafely(resources, resId);
            } catch (OutOfMemoryError secondError) {
                return null;
            }
        }
    }

    /**
     * BitmapFactory.decodeResource returns null if the resource cannot be decoded, and an
     * OutOfMemoryError here also maps to null.
     */
    private static Bitmap decodeBitmapSafely(Resources resources, int resId) {
        try {
            return BitmapFactory.decodeResource(resources, resId);
        } catch (OutOfMemoryError oom) {
            return null;
        }
    }

    /**
     * There is no null check, so a null context throws here; ensureChannel calls this twice for
     * the same context.
     */
    public static NotificationManager getNotificationManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
