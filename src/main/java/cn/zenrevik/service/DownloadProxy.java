package cn.zenrevik.service;

import java.util.ArrayList;
import java.util.List;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.MusicQuality;
import cn.zenrevik.base.util.FileUtils;
import cn.zenrevik.base.util.QualityFactory;
import cn.zenrevik.unkeep.service.downloader.CacheDownloader;
import cn.zenrevik.unkeep.service.downloader.DownloadCache;
import message.MessageHandler;

/**
 * The app's side of the download service: looks up local copies of songs and removes downloads,
 * running removals on the download thread.
 */
public class DownloadProxy {

    /** What a download is for; its ordinal travels to delegates and anti-stealing requests. */
    public enum DownType {
        PLAY,
        PREFETCH,
        SONG,
        FILE,
        RADIO,
        TYPE_2496,
        TYPE_51VOICE,
        DOWNMV,
        VIDEO
    }

    /** Downloads of one group run one after another on their own downloader. */
    public enum DownGroup {
        PRINEDOR,
        MUSIC
    }

    private final MessageHandler handler;

    public DownloadProxy(MessageHandler handler) {
        this.handler = handler;
    }

    /**
     * True when a whole local copy of the song exists at quality or better (any quality for AUTO):
     * its own file, a downloaded file or a finished play cache.
     */
    public boolean syncCheckHasLocalFile(Music music, MusicQuality quality) {
        if (music == null) {
            return false;
        }
        if (FileUtils.isFileExist(music.filePath) && !FileUtils.isIncomplete(music.filePath)) {
            return true;
        }
        DownloadCache.CacheInfo info = DownloadCache.findFinishedCache(music.musicRid, 0);
        if (info == null) {
            return false;
        }
        MusicQuality cached = QualityFactory.fromFormat(info.format);
        return quality == null || quality == MusicQuality.AUTO
                || (cached != null && cached.ordinal() >= quality.ordinal());
    }

    /** Stops the songs' running downloads and drops their downloaded files from the cache index. */
    public void removeDownloads(List<Music> musics) {
        if (musics == null || musics.isEmpty()) {
            return;
        }
        final List<Music> copy = new ArrayList<>(musics);
        handler.getHandler().post(() -> {
            for (Music music : copy) {
                CacheDownloader.cancelMusic(music.musicRid);
                DownloadCache.CacheEntry entry = DownloadCache.findCacheEntry(music.musicRid, 0);
                if (entry != null) {
                    FileUtils.deleteFile(entry.path);
                }
                DownloadCache.removeCacheEntry(music.musicRid);
            }
        });
    }
}
