package cn.zenrevik.mod.lyric;

import android.text.TextUtils;

import app.player.LyricDownloadListener;
import app.player.event.EmptyPlayerListener;
import cn.zenrevik.base.bean.Music;
import event.EventBus;
import event.EventKeys;
import logging.Logger;
import lyric.LyricFactory;
import observer.ILyricsObserver;
import task.Cancelable;

/**
 * Loads the lyrics and the cover of each song that starts playing, keeps them as the current
 * ones, and tells the listeners of EventKeys.LYRIC_OBSERVER: LyricDownloadListener and
 * ILyricsObserver hear the cover, LyricDownloadListener the lyrics.
 */
public final class LyricsLoader {
    private static final String TAG = "LyricsLoader";

    private static LyricLine lyrics;
    private static LyricsDefine.LyricsSearchStatus searchStatus = LyricsDefine.LyricsSearchStatus.INITIALIZATION;
    private static long currentId;
    private static Cancelable pending;

    private static final EmptyPlayerListener playerListener = new EmptyPlayerListener() {
        @Override
        public void onMusicChanged(Music music) {
            load(music);
        }
    };

    private LyricsLoader() {
    }

    public static void start() {
        EventBus.getInstance().attach(EventKeys.PLAYER_OBSERVER, playerListener);
    }

    public static void stop() {
        EventBus.getInstance().detach(EventKeys.PLAYER_OBSERVER, playerListener);
        cancel();
    }

    public static LyricLine getLyrics() {
        return lyrics;
    }

    public static LyricsDefine.LyricsSearchStatus getSearchStatus() {
        return searchStatus;
    }

    /** Server id of the song whose lyrics were asked for last, 0 before any. */
    public static long getCurrentId() {
        return currentId;
    }

    private static void cancel() {
        if (pending != null) {
            pending.cancel();
            pending = null;
        }
    }

    /** Drops the lyrics of the song before and asks for those of music; a song without lyrics ends at NONE. */
    public static void load(Music music) {
        cancel();
        loadCover(music);
        Lyric lyric = music == null ? null : LyricFactory.INSTANCE.createLyric(music);
        if (lyric == null) {
            updateStatus(null, LyricsDefine.DownloadStatus.NONE);
            return;
        }
        currentId = music.musicRid;
        updateStatus(null, LyricsDefine.DownloadStatus.BEGIN);
        pending = lyric.request(result -> {
            pending = null;
            LyricLine line = result.isOk() && result.getData() != null ? LyricLine.parse(result.getData().getLrc()) : null;
            Logger.info(TAG, "lyrics of " + music.musicRid + ": " + result.getCode() + (line == null ? " none" : " " + line.getType()));
            updateStatus(line, line != null ? LyricsDefine.DownloadStatus.SUCCESS : LyricsDefine.DownloadStatus.FAILED);
        });
    }

    /**
     * Makes lyric the current lyrics with the search state of status, and tells the listeners.
     * No second (translated) lyric is kept, so both lyric arguments carry the current one.
     */
    public static void updateStatus(final LyricLine lyric, final LyricsDefine.DownloadStatus status) {
        lyrics = lyric;
        searchStatus = toSearchStatus(status);
        EventBus.getInstance().post(EventKeys.LYRIC_OBSERVER, new EventBus.EventCallback<LyricDownloadListener>() {
            @Override
            public void call() {
                ob.onLyricDownloadDone(status, lyric, lyric, false);
            }
        });
    }

    private static LyricsDefine.LyricsSearchStatus toSearchStatus(LyricsDefine.DownloadStatus status) {
        if (status == LyricsDefine.DownloadStatus.BEGIN) {
            return LyricsDefine.LyricsSearchStatus.SEARCHING;
        } else if (status == LyricsDefine.DownloadStatus.SUCCESS) {
            return LyricsDefine.LyricsSearchStatus.SUCCESS;
        } else if (status == LyricsDefine.DownloadStatus.FAILED) {
            return LyricsDefine.LyricsSearchStatus.FAIL;
        }
        return LyricsDefine.LyricsSearchStatus.INITIALIZATION;
    }

    /**
     * The cover is the song's image url; a local file without one uses the url last seen for its
     * path.
     */
    private static void loadCover(Music music) {
        notifyCover(LyricsDefine.DownloadStatus.BEGIN, null);
        String url = music == null ? null : music.imageUrl;
        String path = music == null ? null : music.filePath;
        if (!TextUtils.isEmpty(path)) {
            if (TextUtils.isEmpty(url)) {
                url = CoverLinkCache.INSTANCE.getCoverLink(path);
            } else {
                CoverLinkCache.INSTANCE.putCoverLink(path, url);
            }
        }
        notifyCover(TextUtils.isEmpty(url) ? LyricsDefine.DownloadStatus.FAILED : LyricsDefine.DownloadStatus.SUCCESS, url);
    }

    private static void notifyCover(final LyricsDefine.DownloadStatus status, final String url) {
        EventBus.getInstance().post(EventKeys.LYRIC_OBSERVER, new EventBus.EventCallback<LyricDownloadListener>() {
            @Override
            public void call() {
                ob.onLyricDownloadStatus(status, url);
            }
        });
        EventBus.getInstance().post(EventKeys.LYRIC_OBSERVER, new EventBus.EventCallback<ILyricsObserver>() {
            @Override
            public void call() {
                ob.onPicDownloaded(status, url);
            }
        });
    }
}
