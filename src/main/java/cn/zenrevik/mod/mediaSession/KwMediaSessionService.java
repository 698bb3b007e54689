/*
 * Runs the app's MediaBrowserServiceCompat, which owns one MediaSessionCompat. It publishes
 * playback state, metadata, a queue, repeat and shuffle modes and lyric extras to that session,
 * and serves the now-playing list to browsing clients. Player events reach it through the two
 * listeners registered in onCreate. Those listeners call onPlayerStateUpdate,
 * onPlaybackStateChange or updateMetadataImage, and each of these rebuilds a PlaybackStateCompat
 * or MediaMetadataCompat and pushes it onto the session. Transport commands from controllers enter
 * through MediaCallback, which mostly turns them into key codes for handleKeyAction; that method
 * rebroadcasts them as an app intent instead of driving the player itself. The session exists only
 * between initMediaSession and release, so session calls are guarded by null checks.
 */
package cn.zenrevik.mod.mediaSession;

import logging.Logger;

import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.RatingCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.media.MediaBrowserServiceCompat;

import app.delegate.AppDelegate;
import app.delegate.ModuleFacade;
import app.activity.MusicUtils;
import image.BitmapCache;
import account.LyricManager;
import account.PlayerManager;
import navigation.NavManager;
import app.playback.MediaSessionCallback;
import app.playback.MusicAppConfig;
import app.fm.PlayManager;
import app.fm.PlayerStateListenerDefaults;
import app.services.Services;
import userinfo.UserInfoHelper;

import cn.zenrevik.application.App;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.MusicList;
import cn.zenrevik.base.bean.fm.FMContent;
import cn.zenrevik.base.util.PendingIntentUtils;
import cn.zenrevik.base.util.ServiceStartHelper;
import cn.zenrevik.bean.BookBean;
import cn.zenrevik.bean.ChapterBean;
import cn.zenrevik.bean.PlayContent;
import cn.zenrevik.kwmusiccar.KwApp;
import cn.zenrevik.kwmusiccar.ui.WelcomeActivity;
import cn.zenrevik.kwmusiccar.ui.bean.KwMusic;
import cn.zenrevik.kwmusiccar.ui.mv.MvFragment;
import cn.zenrevik.mod.lyric.LyricLine;
import cn.zenrevik.mod.lyric.LyricsDefine;
import cn.zenrevik.mod.lyric.LyricsPacker;
import cn.zenrevik.mod.playcontrol.PlayerState;
import cn.zenrevik.mod.playcontrol.PlayerStateManager;
import cn.zenrevik.service.MainService;

import com.tencent.xpm.R;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;

public class KwMediaSessionService extends MediaBrowserServiceCompat {
    /**
     * Resolved once, when the class is loaded, from the application's resources. App.getInstance()
     * must therefore already return a live application by then, and the value never changes
     * afterwards.
     */
    private static final String appName = App.getInstance().getResources().getString(R.string.app_name);
    /**
     * Static and shared by every call of getMediaItems. Because it is a TreeMap keyed by the media
     * id string, items come out in string order rather than playlist order: ids "10" and "9" yield
     * "10" first. A duplicate id keeps only the last metadata put for it.
     */
    private static final TreeMap<String, MediaMetadataCompat> metadataCache = new TreeMap<>();

    /**
     * Null until initMediaSession succeeds, and null again after release; every use below checks
     * for null first.
     */
    private MediaSessionCompat mediaSession;
    private MediaCallback callback;
    /**
     * Receives player events from PlayerStateManager once onCreate registers it. A cover change
     * rebuilds metadata with downloading allowed. A state change republishes the playback state
     * through onPlayerStateUpdate.
     */
    private final PlayerStateManager.PlayerStateListener playerListener = new PlayerStateManager.PlayerStateListener() {

        @Override
        public void onPause() {
            // Pause and seek events are passed to PlayerStateListenerDefaults; nothing in this
            // listener touches the session for them.
            PlayerStateListenerDefaults.onPause(this);
        }

        @Override
        public void onCoverChanged() {
            // Passing true lets fetchBitmap start a download when the new cover is not cached yet.
            updateMetadataImage(true);
        }

        @Override
        public void onSeek(int position) {
            PlayerStateListenerDefaults.onSeek(this, position);
        }

        @Override
        public void onStateChanged(PlayerState state) {
            onPlayerStateUpdate(state);
        }
    };
    /**
     * Registered as the progress listener in onCreate, so each progress report republishes the
     * playback state with the current position through onPlaybackStateChange.
     */
    private final PlayerStateManager.StateChangeListener stateListener = state -> onPlayerStateChanged(state);
    /**
     * Static, created by initMediaBrowser each time connectMediaBrowser finds it missing or
     * disconnected, and disconnected in onDestroy.
     */
    private static MediaSessionManager mediaBrowserHelper;

    /**
     * Reused for every playback update. Actions and state are overwritten on each build, but
     * extras are replaced only when the controller returns non-null ones, so earlier extras stay
     * in later states otherwise.
     */
    private final PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder();
    /**
     * Reused list that updateQueue clears and refills for some content types. For other types its
     * previous contents are published again unchanged.
     */
    private final List<MediaSessionCompat.QueueItem> queue = new ArrayList<>();
    /**
     * Read once when the service object is constructed, so later changes in the audio controller
     * are not seen by buildMetadata or isMvSupported.
     */
    private final boolean mvSupported = ModuleFacade.impl.getAudioController().isMvEnabled();

    /**
     * Set in onCreate so static callbacks such as onBitmapFetched can reach the running service.
     */
    private static KwMediaSessionService instance;

    /**
     * Used for MV playback by onMvPlaybackStateChange. INIT, STOP, PAUSE and FAILED all report
     * STATE_PAUSED, so this path never yields STOPPED or ERROR. Any status not listed maps to
     * STATE_NONE.
     */
    public static int toPlaybackStateCode(PlayerState.Status status) {
        switch (status) {
            case INIT:
            case STOP:
            case PAUSE:
            case FAILED:
                return PlaybackStateCompat.STATE_PAUSED;
            case PLAYING:
                return PlaybackStateCompat.STATE_PLAYING;
            case BUFFERING:
                return PlaybackStateCompat.STATE_BUFFERING;
            default:
                return PlaybackStateCompat.STATE_NONE;
        }
    }

    /**
     * Regular playback leaves the full mapping of a PlayerState to the audio controller, unlike
     * the MV path above.
     */
    public static int toPlaybackState(PlayerState state) {
        return ModuleFacade.impl.getAudioController().mapPlaybackState(state);
    }

    // Maps the player's play mode to a MediaSession repeat mode
    private int toMediaRepeatMode(int playMode) {
        // Worked cases: play mode 0 gives REPEAT_MODE_ONE, 2 gives REPEAT_MODE_ALL, and any other
        // value, such as 1, gives REPEAT_MODE_NONE. Mode 3 never arrives here because
        // setRepeatMode turns it into a shuffle mode first.
        switch (playMode) {
            case 0:
                return PlaybackStateCompat.REPEAT_MODE_ONE;
            case 2:
                return PlaybackStateCompat.REPEAT_MODE_ALL;
            default:
                return PlaybackStateCompat.REPEAT_MODE_NONE;
        }
    }

    /**
     * Every caller gets the same fixed root id with no extras, whatever its package, uid or hints.
     * onLoadChildren ignores the parent id anyway.
     */
    @Nullable
    @Override
    public BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid, @Nullable Bundle rootHints) {
        return new BrowserRoot("cn.zenrevik.kwmusiccarfxxxxxxx", null);
    }

    /**
     * When no helper exists or the existing one is not connected, a fresh helper replaces it
     * before connect is called. A connected helper is left alone and only logged.
     */
    public static void connectMediaBrowser() {
        if (mediaBrowserHelper == null || !mediaBrowserHelper.isConnected()) {
            Log.e("KwMediaSessionService", "播放服务connect");
            initMediaBrowser();
            mediaBrowserHelper.connect();
        } else Logger.info("KwMediaSessionService", "MediaBrowser is connected");
    }

    /**
     * Stores the entry in metadataCache under id, replacing any entry with the same id. The
     * duration is normalised to milliseconds, so 245 with TimeUnit.SECONDS becomes 245000.
     */
    private static void putMetadata(String id, String title, String artist, String album, String genre, long duration,
            TimeUnit durationUnit, String displayTitle, int iconResId, String iconUrl) {
        metadataCache.put(id, new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, id)
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, album)
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, artist)
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, TimeUnit.MILLISECONDS.convert(duration, durationUnit))
                .putString(MediaMetadataCompat.METADATA_KEY_GENRE, genre)
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, title)
                .build());
    }

    /**
     * Fills ALBUM_ART with one of three results. An empty URL gives the default bitmap. A cached
     * URL gives the cached bitmap. An uncached URL gives the default bitmap now, plus, if
     * downloadImage is set, an asynchronous download. When that download finishes, onBitmapFetched
     * rebuilds metadata with downloading off, so the rebuild picks up the cached bitmap without
     * starting another download.
     */
    private static void fetchBitmap(
      @Nullable String imageUrl,
      @NonNull MediaMetadataCompat.Builder metaBuilder,
      boolean downloadImage
   ) {
        if (TextUtils.isEmpty(imageUrl)) {
            Logger.debug("KwMediaSessionService", "getMetadata()-[fetchBitmap]-imageUrl==empty");
            BitmapCache cache = BitmapCache.INSTANCE;
            metaBuilder.putBitmap("android.media.metadata.ALBUM_ART", cache.getDefaultBitmap());
            cache.clearPending();
        } else {
            BitmapCache cache = BitmapCache.INSTANCE;
            Bitmap bitmap = cache.getCached(imageUrl);
            if (bitmap == null) {
                Logger.debug("KwMediaSessionService", "getMetadata()-[fetchBitmap]-download-imageUrl:" + imageUrl);
                metaBuilder.putBitmap("android.media.metadata.ALBUM_ART", cache.getDefaultBitmap());
                if (downloadImage) {
                    cache.download(imageUrl, newBitmap -> onBitmapFetched(newBitmap));
                }
            } else {
                Logger.debug("KwMediaSessionService", "getMetadata()-[fetchBitmap]-直接用内存中的图");
                metaBuilder.putBitmap("android.media.metadata.ALBUM_ART", bitmap);
            }
        }
    }

    /**
     * Types 1, 2 and 3 each have their own delay; every other value, including 0 and negatives,
     * falls to the default branch.
     */
    public static long getRetryDelay(final int type) {
        switch (type) {
            case 1:
                return 1078L;
            case 2:
                return 1077L;
            case 3:
                return 1403L;
            default:
                return 1591L;
        }
    }

    /**
     * Returns null until the first onCreate has stored the service.
     */
    public static KwMediaSessionService getInstance() {
        return instance;
    }

    public KwMediaSessionService() {
    }

    /**
     * Builds metadata for the MV page from the fragment's current KwMusic. The duration is in
     * seconds and converted here, so 180 becomes 180000 ms. With a null fragment or a null music,
     * only appName and appLogo are filled, and a non-null metadata object is still returned. When
     * putBitmapOp is false, no ALBUM_ART bitmap is put at all.
     */
    private static MediaMetadataCompat buildMvMetadata(MvFragment mvFragment, boolean putBitmapOp, boolean downloadBitmap) {
        Logger.debug("KwMediaSessionService",
                "[getMetadata] -putBitmap:" + putBitmapOp + " downloadBitmap:" + downloadBitmap);
        MediaMetadataCompat.Builder metaBuilder = new MediaMetadataCompat.Builder();
        metaBuilder.putString("appName", appName);
        metaBuilder.putBitmap("appLogo", BitmapCache.INSTANCE.getAppLogo());
        if (mvFragment == null) {
            Logger.error("KwMediaSessionService", "[getMVMetadata] error mvFragment is null");
        } else {
            KwMusic music = mvFragment.getCurrentMusic();
            if (music != null) {
                metaBuilder.putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, "" + music.getId());
                metaBuilder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM, music.getDescription());
                metaBuilder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, music.getAuthor());
                metaBuilder.putString(MediaMetadataCompat.METADATA_KEY_GENRE, music.getName());
                metaBuilder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, music.getName());

                String imageUrl = music.getUrl();
                metaBuilder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, imageUrl);
                metaBuilder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, music.getDuration() * 1000L);

                if (putBitmapOp) {
                    fetchBitmap(imageUrl, metaBuilder, downloadBitmap);
                }
            } else {
                Logger.error("KwMediaSessionService", "[getMVMetadata] error music is null");
            }
        }

        return metaBuilder.build();
    }

    /**
     * Rebuilds the static cache from the now-playing list on every call, skipping null tracks, and
     * turns each cached entry into a MediaItem. A null or empty list returns an empty list and
     * leaves the cache as it was. If anything throws during the loops, the error is logged and the
     * items added so far are returned.
     */
    public static List<MediaBrowserCompat.MediaItem> getMediaItems() {
        List<MediaBrowserCompat.MediaItem> list = new ArrayList<>();
        MusicList musicList = PlayerManager.getPlayControl().getNowPlayingMusicList();
        if (musicList != null && !musicList.isEmpty()) {
            try {
                // Clearing first drops tracks from an earlier list, so the cache mirrors only the
                // current one.
                metadataCache.clear();
                for (Music music : musicList.getMusics()) {
                    if (music != null) {
                        String id = "" + music.musicRid;
                        String name = music.name;
                        String artist = music.artist;
                        String album = music.album;
                        // The track name fills title and genre alike. The duration is passed in
                        // seconds for putMetadata to convert.
                        putMetadata(id, name, artist, album, name, music.duration, TimeUnit.SECONDS, name,
                                cn.zenrevik.kwmusiccarfxxxxxxx.R.drawable.app_logo, name);
                    }
                }

                for (MediaMetadataCompat metadata : metadataCache.values()) {
                    // Flag value 2 is MediaItem.FLAG_PLAYABLE, so every entry is offered as
                    // playable rather than browsable.
                    list.add(new MediaBrowserCompat.MediaItem(metadata.getDescription(), 2));
                }
            } catch (Throwable e) {
                Logger.error("KwMediaSessionService", "[getMediaItems] error: " + e.getMessage());
            }

            Logger.info("KwMediaSessionService", "[getMediaItems] result.size: " + list.size());
            return list;
        } else {
            Logger.warn("KwMediaSessionService", "[getMediaItems] musicList is null or empty");
            return list;
        }
    }

    @Override
    public void onLoadChildren(@NonNull String s,
            @NonNull final Result<List<MediaBrowserCompat.MediaItem>> result) {
        // The parent id is ignored, so every node a client opens returns the same now-playing
        // list. The result is detached and then filled at once on the calling thread.
        result.detach();
        result.sendResult(getMediaItems());
    }

    /**
     * Heart rating only for a logged-in user; otherwise RATING_NONE.
     */
    private int getRatingType() {
        int ratingType = RatingCompat.RATING_NONE;
        boolean login = UserInfoHelper.isLoggedIn();

        if (login) {
            ratingType = RatingCompat.RATING_HEART;
        }

        return ratingType;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("KwMediaSessionService","onStartCommand : " + startId);
        ServiceStartHelper.onStart(this);
        MusicAppConfig appConfig = ModuleFacade.impl.getPayConfig();
        if (appConfig != null) {
            appConfig.handleStartCommand(intent, flags, startId);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * The ready listener does nothing, so connecting only establishes the browser connection
     * without further setup here.
     */
    private static void initMediaBrowser() {
        mediaBrowserHelper = new MediaSessionManager(App.getInstance());
        mediaBrowserHelper.setReadyListener(new MediaSessionManager.ReadyListener() {

            @Override
            public void onReady() {
            }
        });
    }

    /**
     * Download callback from fetchBitmap. It needs instance to be set, then republishes metadata
     * with downloading off. It returns null in place of a Unit value to satisfy the Kotlin
     * function type.
     */
    private static Unit onBitmapFetched(Bitmap bitmap) {
        getInstance().updateMetadataImage(false);
        return null;
    }

    private void onPlayerStateChanged(PlayerState state) {
        onPlaybackStateChange(state);
    }

    /**
     * Builds the playback state from the state code: the controller supplies the allowed actions
     * for that code, and the speed is 1.0. The position is stamped with elapsedRealtime, so
     * controllers can extrapolate it: 60000 ms published while playing reads as about 65000 ms
     * five seconds later. Without a session the state is built but not sent.
     */
    private void updatePlaybackState(int playbackState, int position, boolean ignoreBuffering) {
        AppDelegate appDelegate = ModuleFacade.impl;
        long actions = appDelegate.getAudioController().getSessionValue(playbackState);
        this.stateBuilder.setActions(actions);
        this.stateBuilder.setState(playbackState, position, 1.0F, SystemClock.elapsedRealtime());
        Bundle extras = appDelegate.getAudioController().getExtras();
        if (extras != null) {
            this.stateBuilder.setExtras(extras);
        }

        PlaybackStateCompat playback = this.stateBuilder.build();
        if (this.mediaSession != null) {
            try {
                this.mediaSession.setPlaybackState(playback);
            } catch (Exception e) {
                Logger.error("KwMediaSessionService", "onPlaybackStateChange setPlaybackState exception " + e.getMessage());
            }
        }
    }

    /**
     * Publishes a queue that matches the current content. Null content publishes an empty queue.
     * Null metadata returns without republishing anything. Content types 1, 4 and 5 get a single
     * item for the current track, and other types republish whatever the list already holds.
     */
    public void updateQueue() {
        if (mediaSession == null) {
            return;
        }

        PlayContent currentPlayContent = PlayerStateManager.getInstance().getPlayerState().getContent();


        if (currentPlayContent == null) {
            queue.clear();
            try {
                mediaSession.setQueue(queue);
            } catch (Exception e) {
                Logger.error("KwMediaSessionService", "currentPlayContent null, setQueue exception " + e.getMessage());
            }
            return;
        }

        //这里仅构造MediaSession需要的参数对应的值
        MediaMetadataCompat mediaMetadataCompat = buildMetadata(false, false);
        // Metadata is built without bitmaps, so refreshing the queue never starts an image
        // download.
        if (mediaMetadataCompat == null) {
            return;
        }

        MediaDescriptionCompat descriptionCompat = mediaMetadataCompat.getDescription();
        switch (currentPlayContent.contentType) {
            case 1:
            case 4:
            case 5:
                queue.clear();
                // The queue holds just one entry, and its id is taken from the description's hash
                // code.
                queue.add(new MediaSessionCompat.QueueItem(descriptionCompat, descriptionCompat.hashCode()));
                break;
            default:
                break;
        }

        try {
            mediaSession.setQueue(queue);
        } catch (Exception e) {
            Logger.error("KwMediaSessionService", "setQueue exception " + e.getMessage());
        }

    }

    /**
     * Play mode 3 sets SHUFFLE_MODE_ALL and leaves the repeat mode as it was. Any other mode goes
     * through toMediaRepeatMode, so 0 publishes REPEAT_MODE_ONE. Without a session the call only
     * logs.
     */
    public void setRepeatMode(int playMode) {
        Logger.info("KwMediaSessionService", "setRepeatMode:" + playMode);
        if (mediaSession == null) {
        } else {
            try {
                if (playMode == 3) {
                    mediaSession.setShuffleMode(PlaybackStateCompat.SHUFFLE_MODE_ALL);
                } else {
                    int mediaMode = toMediaRepeatMode(playMode);

                    Logger.info("KwMediaSessionService", "setRepeatMode mediaMode:" + mediaMode);
                    mediaSession.setRepeatMode(mediaMode);
                }
            } catch (Exception e) {
                Logger.error("KwMediaSessionService", "onSetRepeatMode exception " + e.getMessage());
            }
        }
    }

    /**
     * The packed lyric bundle becomes the session extras and replaces whatever extras the session
     * held before.
     */
    public void updateLyric(LyricLine lyricLines, LyricsDefine.DownloadStatus status) {
        if (mediaSession == null) {
            Logger.warn("KwMediaSessionService", "[updateLyric] mediaSession is null");
            return;
        }

        final LyricsPacker packer = LyricsPacker.INSTANCE;
        Bundle bundle = packer.packToBundle(lyricLines, status);
        mediaSession.setExtras(bundle);
    }

    /**
     * Always includes a bitmap. downloadImage only decides whether an uncached cover starts a
     * download.
     */
    public void updateMetadataImage(boolean downloadImage) {
        updateMediaSessionMetadata(true, downloadImage);
    }

    /**
     * Builds metadata and, when a session exists, sets it. The log line runs even without a
     * session. A null build returns early, and any exception from setMetadata or the logging is
     * caught and logged.
     */
    public void updateMediaSessionMetadata(boolean putBitmap, boolean downloadBitmap) {
        Logger.debug("KwMediaSessionService",
                "updateMediaSessionMetadataImage()-putImage:" + putBitmap + " downloadImage:" + downloadBitmap + ",sessionId:" + PlayerManager.getPlayControl().getAudioSessionId());

        MediaMetadataCompat mediaMetadataCompat = buildMetadata(putBitmap, downloadBitmap);

        if (mediaMetadataCompat == null) {
            Logger.debug("KwMediaSessionService", "updateMediaSessionMetadataImage()- mediaMetadataCompat is null");
            return;
        }

        try {
            if (mediaSession != null) {
                mediaSession.setMetadata(mediaMetadataCompat);
            }
            Logger.info("KwMediaSessionService",
                    "METADATA_KEY_MEDIA_ID:" + mediaMetadataCompat.getString("android.media.metadata.MEDIA_ID") + ","
                            + "METADATA_KEY_ALBUM:" +
                            mediaMetadataCompat.getString("android.media.metadata.ALBUM") + ","
                            + "METADATA_KEY_ARTIST:" + mediaMetadataCompat.getString("android.media.metadata.ARTIST") + ","
                            + "METADATA_KEY_TITLE:" + mediaMetadataCompat.getString("android.media.metadata.TITLE") + ","
                            + "METADATA_KEY_DURATION:" + mediaMetadataCompat.getLong("android.media.metadata.DURATION") + ","
                            + "METADATA_KEY_ALBUM_ART_URI:" + mediaMetadataCompat.getString("android.media.metadata.ALBUM_ART_URI") + ","
                            + "APP_NAME:" + mediaMetadataCompat.getString("appName") + ","
                            + "METADATA_KEY_ALBUM_ART:" + mediaMetadataCompat.getBitmap("android.media.metadata.ALBUM_ART") + ","
                            + "APP_LOGO:" + mediaMetadataCompat.getBitmap("appLogo")
            );
        } catch (Exception e) {
            Logger.exception("KwMediaSessionService", "updateMediaSessionMetadata(loadBitmap)-e:", e);
        }

    }

    /**
     * Returns MV metadata when MV is enabled and the MV fragment is the current page. Otherwise it
     * returns null when there is no play content, or metadata built from the content type. The
     * base keys and the controller's fillMetadata come first, so type-specific puts below
     * overwrite any key of the same name the controller filled.
     */
    public MediaMetadataCompat buildMetadata(boolean putBitmap, boolean loadBitmap) {
        if (mvSupported) {
            Fragment fragment = NavManager.getCurrentFragment();
            if (fragment instanceof MvFragment) {
                return buildMvMetadata(((MvFragment) fragment), putBitmap, loadBitmap);
            }
        }

        PlayerState playerState = PlayerStateManager.getInstance().getPlayerState();
        PlayContent currentPlayContent = playerState.getContent();
        if (currentPlayContent == null) {
            Logger.warn("KwMediaSessionService", "[getMetadata()]-error: currentPlayContent is null");
            return null;
        } else {
            Logger.debug("KwMediaSessionService", "[getMetadata()]-putBitmap:" + putBitmap + ", downloadBitmap:" + loadBitmap + ", currentPlayContent.type:" + currentPlayContent.contentType);
        }

        MediaMetadataCompat.Builder metaBuilder = new MediaMetadataCompat.Builder();
        metaBuilder.putString("appName", appName);
        metaBuilder.putBitmap("appLogo", BitmapCache.INSTANCE.getAppLogo());

        AppDelegate appDelegate = ModuleFacade.impl;
        appDelegate.getAudioController().fillMetadata(metaBuilder);
        // Content types 1, 3 and 8 share the track path; 4, 5 and 7 read their own sources. Any
        // other type returns only the base keys.
        switch (currentPlayContent.contentType) {
            case 1:
            case 3:
            case 8:
                Music music = PlayerManager.getPlayControl().getNowPlayingMusic();

                // Without a current track, only the base and controller keys are returned.
                if (music == null) {
                    return metaBuilder.build();
                }

                metaBuilder.putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, "" + music.musicRid);
                metaBuilder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM, music.album);
                metaBuilder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, music.artist);
                metaBuilder.putString(MediaMetadataCompat.METADATA_KEY_GENRE, music.name);
                metaBuilder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, music.name);
                String imageUrl = music.imageUrl;
                // A non-empty URL from switchMusic replaces music.imageUrl as the art URI. An
                // empty or null one keeps the track's own URL.
                String sendUrl = appDelegate.getAudioController().switchMusic(music);
                Logger.info("KwMediaSessionService", "[getMetadata()]- music:" + music.name + " sendUrl:" + sendUrl + " music.imageUrl:" + imageUrl);
                if (TextUtils.isEmpty(sendUrl)) {
                    metaBuilder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, imageUrl);
                } else {
                    metaBuilder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, sendUrl);
                }

                if (putBitmap) {
                    // The bitmap comes from the player state's cover URL, which need not match the
                    // ALBUM_ART_URI put above.
                    fetchBitmap(playerState.getCoverUrl(), metaBuilder, loadBitmap);
                }

                // The play control's duration is used as-is, unlike the ad branch, which
                // multiplies a seconds value by 1000.
                long duration = PlayerManager.getPlayControl().getDuration();
                metaBuilder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, duration);


                // Building metadata also changes the session's rating type here. A track that is
                // not online-favorable sets RATING_NONE and puts no rating. A favorable track with
                // a logged-in user puts a heart matching the favorite state and sets RATING_HEART.
                // A favorable track while logged out leaves the session's rating type unchanged.
                if (appDelegate.getAudioController().isSeekable()) {
                    try {
                        MediaSessionCompat session = this.mediaSession;
                        if (!MusicUtils.isOnlineFavorable(music)) {
                            if (session != null) {
                                session.setRatingType(RatingCompat.RATING_NONE);
                                Logger.info("KwMediaSessionService", "isSupportFavorite setRatingType RATING_NONE");
                            }
                        } else {
                            int ratingType = getRatingType();
                            if (ratingType == RatingCompat.RATING_HEART) {
                                metaBuilder.putRating(MediaMetadataCompat.METADATA_KEY_USER_RATING, RatingCompat.newHeartRating(playerState.isFavorite()));
                                if (session != null) {
                                    session.setRatingType(ratingType);
                                    Logger.info("KwMediaSessionService", "setRatingType: " + ratingType);
                                }
                            }
                        }
                    } catch (Exception e) {
                        Logger.exception("KwMediaSessionService" ,"setRating-e:",e);
                    }

                }

                return metaBuilder.build();
            case 4:
                BookBean bookBean = PlayManager.getInstance().getCurrentBook();
                ChapterBean nowPlayChapter = Services.getSettings().getNowPlayChapter();
                // Without a playing content setting or a current chapter, only base keys are
                // returned.
                if (Services.getSettings().getPlayingContent() == null || nowPlayChapter == null) {
                    return metaBuilder.build();
                }
                metaBuilder.putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, "" + nowPlayChapter.mRid);
                metaBuilder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM, nowPlayChapter.mBookName);
                metaBuilder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, nowPlayChapter.mArtist);
                metaBuilder.putString(MediaMetadataCompat.METADATA_KEY_GENRE, nowPlayChapter.mName);
                metaBuilder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, nowPlayChapter.mName);
                String imgUrl = null;
                if (bookBean != null) {
                    imgUrl = bookBean.mImgUrl;
                }
                // The book's image URL wins. When bookBean is null or its URL is empty, the
                // chapter's URL is used, and if both are empty the art URI is left unset.
                if (TextUtils.isEmpty(imgUrl)) {
                    imgUrl = nowPlayChapter.mImgUrl;
                }
                if (!TextUtils.isEmpty(imgUrl)) {
                    metaBuilder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, imgUrl);
                } else {
                    Logger.debug("KwMediaSessionService", "book image url is null, nowPlayChapter book Id: " + nowPlayChapter.mBookId + ", nowPlayChapter rid: " + nowPlayChapter.mRid);
                }
                if (putBitmap) {
                    fetchBitmap(playerState.getCoverUrl(), metaBuilder, loadBitmap);
                }
                metaBuilder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, PlayManager.getInstance().getDuration());
                return metaBuilder.build();
            case 5:
                // The FM branch puts the station name as both album and artist and takes the title
                // from the FM manager. No duration or art is set, even when putBitmap is true.
                FMContent fmContent = PlayerManager.getFmControl().getCurrentFmContent();
                if (fmContent != null) {
                    metaBuilder.putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, fmContent.getId());
                    metaBuilder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM, fmContent.getName());
                    metaBuilder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, fmContent.getName());
                    metaBuilder.putString(MediaMetadataCompat.METADATA_KEY_GENRE, LyricManager.getFmManager().getCurrentTitle());
                    metaBuilder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, LyricManager.getFmManager().getCurrentTitle());
                    return metaBuilder.build();
                }
                return metaBuilder.build();
            case 7:
                // Fields come straight from the player state. The duration comes from the
                // now-playing music in seconds, so 30 becomes 30000 ms, or 0 when there is none.
                Logger.debug("KwMediaSessionService", "[getMetadata()]-TYPE_AUDIO_AD-title:" + playerState.getTitle());
                metaBuilder.putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, "" + playerState.getRid());
                metaBuilder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM, playerState.getAlbum());
                metaBuilder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, playerState.getArtist());
                metaBuilder.putString(MediaMetadataCompat.METADATA_KEY_GENRE, playerState.getTitle());
                metaBuilder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, playerState.getTitle());
                metaBuilder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, playerState.getAlbumArtUrl());

                music = PlayerManager.getPlayControl().getNowPlayingMusic();
                duration = music != null ? music.duration * 1000L : 0L;
                metaBuilder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, duration);
                if (putBitmap) {
                    fetchBitmap(playerState.getCoverUrl(), metaBuilder, loadBitmap);
                }
                return metaBuilder.build();
            default:
                return metaBuilder.build();
        }
    }

    /**
     * Maps the key through the audio controller, then drops it when isMvSupported is false, there
     * is no session, or the session reports inactive. An exception from isActive is logged and the
     * key still goes on. The key becomes a broadcast carrying an action name in "EXTRA" and a true
     * "Hardware_MediaButton" flag. HEADSETHOOK and PLAY_PAUSE both send "MEDIA_PLAY_PAUSE", and a
     * key code outside the list is still broadcast, with a null EXTRA.
     */
    public void handleKeyAction(int originKeycode) {
        AppDelegate appDelegate = ModuleFacade.impl;
        int keycode = appDelegate.getAudioController().mapMediaKeyCode(originKeycode);
        Logger.info("KwMediaSessionService", "[handleAction] originKeycode: " + originKeycode + " keycode:" + keycode);
        if (!isMvSupported()) {
            Logger.warn("KwMediaSessionService", "[handleAction] do not supportMV, " + keycode);
            return;
        }

        MediaSessionCompat session = this.mediaSession;
        if (session == null) {
            Logger.warn("KwMediaSessionService", "[handleAction] session is null, " + keycode);
            return;
        }

        try {
            if (!session.isActive()) {
                Logger.warn("KwMediaSessionService", "[handleAction] session is not active, " + keycode);
                return;
            }
        } catch (Exception e) {
            Logger.error("KwMediaSessionService", "[handleAction] check isActive exception " + e.getMessage());
        }

        Intent intent = new Intent("cn.zenrevik.kwmusicauto.action.MEDIA_BUTTON");
        String keyAction = null;
        Logger.info("KwMediaSessionService", "[handleAction] Received key code = " + keycode);
        switch (keycode) {
            case KeyEvent.KEYCODE_MEDIA_STOP:
                keyAction = "MEDIA_STOP";
                break;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                keyAction = "MEDIA_PAUSE";
                break;
            case KeyEvent.KEYCODE_MUTE:
                keyAction = "MEDIA_MUTE";
                break;
            case KeyEvent.KEYCODE_HEADSETHOOK:
                keyAction = "MEDIA_PLAY_PAUSE";
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                keyAction = "MEDIA_PLAY";
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                keyAction = "MEDIA_NEXT";
                break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                keyAction = "MEDIA_PRE";
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                keyAction = "MEDIA_PLAY_PAUSE";
                break;
        }

        Logger.info("KwMediaSessionService", "[handleAction] " + keyAction);
        intent.putExtra("EXTRA", keyAction);
        intent.putExtra("Hardware_MediaButton", true);
        // The player is driven by whatever receives this broadcast, not by a direct call from this
        // service.
        sendBroadcast(intent);
    }

    @Override
    public void onCreate() {
        // The order matters. instance is stored before anything else so callbacks can reach the
        // service. The session is created only when the controller's isRepeatEnabled is false.
        // updateQueue then publishes to it if it exists. The listeners start feeding updates, and
        // the controller is told last, once the service is set up.
        super.onCreate();
        Log.e("KwMediaSessionService","onCreate");

        instance = this;
        MediaSessionCallback callback = ModuleFacade.impl.getAudioController();
        if (!callback.isRepeatEnabled()) {
            initMediaSession();
        }
        updateQueue();
        PlayerStateManager.getInstance().addPlayerStateListener(this.playerListener);
        PlayerStateManager.getInstance().addPlayerProgressListener(this.stateListener);
        callback.onServiceCreated(this);
    }

    @Override
    public void onDestroy() {
        // The session is released before the listeners are removed. An event arriving in between
        // finds a null session and publishes nothing.
        super.onDestroy();
        release();
        PlayerStateManager.getInstance().removePlayerStateListener(this.playerListener);
        PlayerStateManager.getInstance().removePlayerProgressListener(this.stateListener);
        if (mediaBrowserHelper != null) {
            mediaBrowserHelper.disconnect();
            Logger.info("KwMediaSessionService", "MediaBrowser stop");
        }
        ModuleFacade.impl.getAudioController().onServiceDestroyed(this);
    }


    /**
     * Does nothing while a session already exists. After creating one, it sets flags, the callback
     * and active state, and the rating type when the controller is seekable, which depends on
     * login. It starts with REPEAT_MODE_ALL and sets a session activity that opens WelcomeActivity
     * on its playing page. It then publishes the token so browser clients reach this session, and
     * pushes an initial state and metadata. Any exception is logged, not thrown.
     */
    public void initMediaSession() {
        Logger.info("KwMediaSessionService", "[initMediaSession] mSession:" + mediaSession);
        if (mediaSession == null) {
            try {
                mediaSession = new MediaSessionCompat(this, "KwMediaSessionService");
                mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS
                        | MediaSessionCompat.FLAG_HANDLES_QUEUE_COMMANDS);
                callback = new MediaCallback();
                mediaSession.setCallback(callback);
                mediaSession.setActive(true);
                if (ModuleFacade.impl.getAudioController().isSeekable()) {
                    int ratingType = getRatingType();
                    mediaSession.setRatingType(ratingType);

                    Logger.info("KwMediaSessionService", "initMediaSession setRatingType: " + ratingType);
                }
                mediaSession.setRepeatMode(PlaybackStateCompat.REPEAT_MODE_ALL);
                Intent sessionIntent = new Intent(KwApp.getInstance().getApplicationContext(), WelcomeActivity.class);
                sessionIntent.setAction("cn.zenrevik.kwmusicauto.action.PAGE_OPERATION");
                sessionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                sessionIntent.putExtra("kuwo_key", "MediaSessionJump");
                sessionIntent.putExtra("key_page", "playing");
                sessionIntent.putExtra("open", true);
                mediaSession.setSessionActivity(PendingIntent.getActivity(this, 0, sessionIntent, PendingIntentUtils.getFlags()));
                setSessionToken(mediaSession.getSessionToken());
                // A freshly constructed PlayerState supplies the first published playback state.
                onPlayerStateUpdate(new PlayerState());
                // Metadata is published with downloading enabled, so a missing cover starts
                // loading as soon as the session exists.
                updateMediaSessionMetadata(true, true);
            } catch (Exception e) {
                Logger.error("KwMediaSessionService", "[initMediaSession] error:" + e.getMessage());
            }
        }
    }

    /**
     * False only when MV is disabled in the controller and the MV page is on top. Every other
     * combination returns true and lets handleKeyAction proceed.
     */
    public boolean isMvSupported() {
        return mvSupported || !MvFragment.isMvOnTop();
    }

    /**
     * MV playback supplies its own status and position instead of a PlayerState, so it uses the
     * local status mapping.
     */
    public void onMvPlaybackStateChange(PlayerState.Status status, int currentPos) {
        if (mediaSession == null) {
            Logger.warn("KwMediaSessionService", "[onMVPlaybackStateChange] mSession is null");
        } else {
            int playbackState = toPlaybackStateCode(status);
            updatePlaybackState(playbackState, currentPos, true);
        }
    }

    /**
     * Called for progress reports. It differs from onPlayerStateUpdate only in the flag passed to
     * updatePlaybackState.
     */
    public void onPlaybackStateChange(PlayerState playerState) {
        int playbackState = toPlaybackState(playerState);

        updatePlaybackState(playbackState, playerState.getCurrentPos(), false);
    }

    public void onPlayerStateUpdate(PlayerState playerState) {
        int playbackState = toPlaybackState(playerState);

        updatePlaybackState(playbackState, playerState.getCurrentPos(), true);
    }

    /**
     * The callback is cleared before release so no command arrives mid-teardown. The field is
     * nulled even if release throws, so later calls see no session.
     */
    public void release() {
        if (mediaSession != null) {
            Logger.info("KwMediaSessionService", "release");
            try {
                this.mediaSession.setCallback(null);
                this.mediaSession.release();
            } catch (Exception e) {
                Logger.error("KwMediaSessionService", "release exception " + e.getMessage());
            }
            mediaSession = null;
        }
    }

    /**
     * A missing session makes this a logged no-op; exceptions from the session are caught.
     */
    public void setActive(boolean active) {
        Logger.info("KwMediaSessionService", "setActive active:" + active);
        if (mediaSession != null) {
            try {
                mediaSession.setActive(active);
            } catch (Exception e) {
                Logger.error("KwMediaSessionService", "setActive exception " + e.getMessage());
            }
        }
    }

    /**
     * Turns controller commands into key broadcasts or direct player calls. metadata holds what
     * onPrepare last built. A skip clears it, so the next onPlay prepares again.
     */
    public class MediaCallback extends MediaSessionCompat.Callback {
        private MediaMetadataCompat metadata;

        @Override
        public boolean onMediaButtonEvent(Intent intent) {
            Logger.warn("KwMediaSessionService","[onMediaButtonEvent] " + intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT));
            // The superclass decodes the key event and dispatches it to onPlay, onPause and the
            // other handlers below.
            return super.onMediaButtonEvent(intent);
        }

        @Override
        public void onStop() {
            Logger.info("KwMediaSessionService", "onStop isActive:");
            // Like every key routed through handleKeyAction, this stop is dropped when MV gating
            // or session checks fail.
            handleKeyAction(KeyEvent.KEYCODE_MEDIA_STOP);
        }


        @Override
        public void onPause() {
            Logger.info("KwMediaSessionService", "onPause");
            handleKeyAction(KeyEvent.KEYCODE_MEDIA_PAUSE);
        }

        @Override
        public void onPlay() {
            // Metadata is rebuilt before playing only when nothing has been prepared since the
            // last skip.
            if (metadata == null) {
                onPrepare();
            }
            Logger.info("KwMediaSessionService", "开始播放");
            handleKeyAction(KeyEvent.KEYCODE_MEDIA_PLAY);
        }

        @Override
        public void onSeekTo(long position) {
            Logger.info("KwMediaSessionService", "onSeekTo:" + position);
            // The long position is cast to int, so values above Integer.MAX_VALUE milliseconds
            // (about 24.8 days) would wrap.
            PlayerManager.getPlayControl().seek((int) position);
        }

        @Override
        public void onSkipToPrevious() {
            // The stale metadata is cleared first. The key is broadcast, and onPrepare then
            // republishes metadata straight away.
            metadata = null;
            Logger.info("KwMediaSessionService", "上一首");
            handleKeyAction(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
            onPrepare();
        }

        @Override
        public void onSkipToNext() {
            metadata = null;
            Logger.info("KwMediaSessionService", "下一首");
            handleKeyAction(KeyEvent.KEYCODE_MEDIA_NEXT);
            onPrepare();
        }

        /**
         * Returns without publishing when there is no now-playing track, even for book or FM
         * content. Otherwise it builds metadata with the bitmap and allows a download.
         */
        @Override
        public void onPrepare() {
            Logger.info("KwMediaSessionService", "准备播放,ServiceConnected:" + MainService.isConnected());
            if (PlayerManager.getPlayControl().getNowPlayingMusic() == null) return;
            metadata = buildMetadata(true, true);
            if (mediaSession == null || metadata == null) {
            } else {
                try {
                    Logger.info("KwMediaSessionService",
                            "METADATA_KEY_MEDIA_ID:" + metadata.getString("android.media.metadata.MEDIA_ID") + ","
                                    + "METADATA_KEY_ALBUM:" + metadata.getString("android.media.metadata.ALBUM") + ","
                                    + "METADATA_KEY_ARTIST:" + metadata.getString("android.media.metadata.ARTIST") + ","
                                    + "METADATA_KEY_TITLE:" + metadata.getString("android.media.metadata.TITLE") + ","
                                    + "METADATA_KEY_ALBUM_ART_URI:" + metadata.getString("android.media.metadata.ALBUM_ART_URI") + ","
                                    + "APP_NAME:" + metadata.getString("appName") + ","
                                    + "METADATA_KEY_ALBUM_ART:" + metadata.getBitmap("android.media.metadata.ALBUM_ART") + ","
                                    + "APP_LOGO:" + metadata.getBitmap("appLogo")
                    );
                    mediaSession.setMetadata(metadata);
                } catch (Exception e) {
                    Logger.error("KwMediaSessionService", "onPrepare setMetadata exception " + e.getMessage());
                }
            }
        }

        @Override
        public void onSetRepeatMode(int repeatMode) {
            Logger.info("KwMediaSessionService", "onSetRepeatMode:" + repeatMode);
            if (mediaSession == null) {
            } else {
                switch (repeatMode) {
                    case PlaybackStateCompat.REPEAT_MODE_ALL:
                        try {
                            PlayerStateManager.getInstance().setPlayMode("MEDIA_CIRCLE");
                        } catch (Exception e) {
                            Logger.error("KwMediaSessionService", "onSetRepeatMode exception " + e.getMessage());
                        }
                        break;
                    case PlaybackStateCompat.REPEAT_MODE_ONE:
                        try {
                            PlayerStateManager.getInstance().setPlayMode("MEDIA_ONE");
                        } catch (Exception e) {
                            Logger.error("KwMediaSessionService", "onSetRepeatMode exception " + e.getMessage());
                        }
                        break;
                    case PlaybackStateCompat.REPEAT_MODE_NONE:
                        try {
                            PlayerStateManager.getInstance().setPlayMode("MEDIA_ORDER");
                        } catch (Exception e) {
                            Logger.error("KwMediaSessionService", "onSetRepeatMode exception " + e.getMessage());
                        }
                        break;
                }
            }
        }


        @Override
        public void onSetShuffleMode(int shuffleMode) {
            Logger.info("KwMediaSessionService", "onSetShuffleMode:" + shuffleMode);
            if (mediaSession == null) {
            } else {
                switch (shuffleMode) {
                    case PlaybackStateCompat.SHUFFLE_MODE_ALL:
                        try {
                            PlayerStateManager.getInstance().setPlayMode("MEDIA_RANDOM");
                        } catch (Exception e) {
                            Logger.error("KwMediaSessionService", "onSetShuffleMode exception " + e.getMessage());
                        }
                        break;
                }
            }
        }

        @Override
        public void onSetRating(RatingCompat rating) {
            Logger.info("KwMediaSessionService", "onSetRating");
            Music music = PlayerManager.getPlayControl().getNowPlayingMusic();
            // The current track's favorite state is toggled only when it differs from the
            // requested heart.
            if (music != null && rating.hasHeart() != PlayerStateManager.getInstance().getPlayerState().isFavorite()) {
                MusicUtils.toggleFavoriteStrict(music, 1);
            }
        }

        @Override
        public void onRewind() {
            Logger.info("KwMediaSessionService", "onRewind");
            // Steps back 3000 ms from the position read before seeking: 2000 gives a seek to
            // -1000, and any clamping is left to seek. The published rewinding state carries the
            // pre-seek position.
            int currentPos = PlayerManager.getPlayControl().getCurrentPos();
            PlayerManager.getPlayControl().seek(currentPos - 3000);
            updatePlaybackState(PlaybackStateCompat.STATE_REWINDING,currentPos,false);
        }

        @Override
        public void onFastForward() {
            Logger.info("KwMediaSessionService", "onFastForward");
            // Steps forward 3000 ms, so 60000 seeks to 63000. The published fast-forwarding state
            // again carries the position read before the seek.
            int currentPos = PlayerManager.getPlayControl().getCurrentPos();
            PlayerManager.getPlayControl().seek(currentPos + 3000);
            updatePlaybackState(PlaybackStateCompat.STATE_FAST_FORWARDING,currentPos,false);
        }


        @Override
        public void onCustomAction(String action, Bundle extras) {
            Logger.info("KwMediaSessionService", "[onCustomAction] action = " + action);
        }

        @Override
        public void onRemoveQueueItem(MediaDescriptionCompat description) {
        }

        @Override
        public void onAddQueueItem(MediaDescriptionCompat description) {
        }
    }
}
