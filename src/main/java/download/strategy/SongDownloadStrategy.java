/*
 * Finishes SONG downloads into readable "name-artist.format" files and keeps the download cache
 * index and the track object in step with the saved file. The cache path comes from
 * buildSongFileName and the temp path from the base rules. finishDownload moves or encrypts the
 * temp file and replaces the track's old cache entry and file. It then records the new path,
 * format and size on the Music object and registers the file with the media store.
 */
package download.strategy;

import android.text.TextUtils;

import account.PlayerManager;
import audio.settings.EncryptKeyParams;
import logging.Logger;
import cn.zenrevik.base.util.FileUtils;
import cn.zenrevik.base.util.PathUtil;
import cn.zenrevik.p2p.EKeyUtil;
import cn.zenrevik.service.DownloadProxy;
import cn.zenrevik.unkeep.service.downloader.DownloadCache;
import download.DownloadTask;

public class SongDownloadStrategy extends BaseDownloadStrategy {
    @Override
    public String getCachePath(DownloadTask task) {
        return buildSongFileName(task);
    }

    @Override
    public String getTempPath(DownloadTask task) {
        return super.getTempPath(task);
    }

    @Override
    public boolean finishDownload(DownloadTask task) {
        String tempPath = task.tempPath;
        String path = task.savePath;
        Logger.trace("DownloadMusicStrategy", "onSuccess: ");
        // When the temp path is missing or already equals the save path, the file steps are
        // skipped and the method goes straight to updating the track and returns true.
        if (tempPath != null && !tempPath.equals(path)) {
            // Read before the move, because removeCacheEntry below drops this entry and its old
            // file is deleted afterwards.
            DownloadCache.CacheEntry cacheInfo = DownloadCache.findCacheEntry(task.music.musicRid, 0);
            boolean bl = false;
            if (needsKwmEncryption(task)) {
                String encryptFormat = EKeyUtil.getEncryptFormat(task.bitrate, task.fileFormat);
                EncryptKeyParams akey = new EncryptKeyParams();
                if (task.encryptInfo != null && task.encryptInfo.getKeyParams() != null) {
                    akey = task.encryptInfo.getKeyParams();
                }
                bl = DownloadCache.encryptTempFile2SavePath(tempPath, path, akey, encryptFormat, task.music, task.bitrate);
                DownloadCache.deleteTempFile(tempPath);
            } else {
                // Track info is written into the temp file before the move here, whereas the base
                // writes it into the saved file afterwards.
                DownloadCache.attachMusicInfo(task.tempPath, task.music);
                bl = DownloadCache.moveTempFile2SavePath(task.tempPath, task.savePath);
            }
            if (!bl) {
                return false;
            }
            DownloadCache.removeCacheEntry(task.music.musicRid);
            // The old cached file is deleted only when it sits at a different path, so downloading
            // again to the same location keeps the new file.
            if (cacheInfo != null && !cacheInfo.path.equals(task.savePath)) {
                FileUtils.deleteFile(cacheInfo.path);
            }
        }
        task.music.filePath = task.savePath;
        task.music.fileFormat = FileUtils.getFileExtension(task.music.filePath);
        task.music.fileSize = FileUtils.getFileSize(task.savePath);
        // A cache entry is recorded only for a positive bitrate; a bitrate of zero or less leaves
        // this file out of the index.
        if (task.bitrate > 0) {
            DownloadCache.saveCacheEntry(task.music.musicRid, task.bitrate, task.savePath);
        }
        saveToMediaStore(task);
        return true;
    }

    /**
     * Starts from PathUtil.getDir(2) with a "cache_" prefix for PLAY and PREFETCH; other types use
     * the configured download directory instead when one is set. E.g. name "Song", artist "Band",
     * format "mp3", a SONG task and download dir "/d/" give "/d/Song-Band.mp3", and ".kwm" is
     * appended when encryption is needed.
     */
    public String buildSongFileName(DownloadTask task) {
        StringBuilder sb = new StringBuilder(PathUtil.getDir(2));

        if (task.downType == DownloadProxy.DownType.PLAY || task.downType == DownloadProxy.DownType.PREFETCH) {
            sb.append("cache_");
        } else if (PlayerManager.getInstance().getDownloadDir() != null && !TextUtils.isEmpty(PlayerManager.getInstance().getDownloadDir())) {
            sb = new StringBuilder(PlayerManager.getInstance().getDownloadDir());
        }
        if (task.music.name != null && task.music.name.length() > 48)// 截取文件名称，避免过长无法了被创建文件
        {
            sb.append(FileUtils.toSafeFileName(task.music.name.substring(0, 48)));
        } else {
            sb.append(FileUtils.toSafeFileName(task.music.name));
        }
        sb.append('-');
        if (task.music.artist != null && task.music.artist.length() > 48)// 截取文件名称，避免过长无法了被创建文件
        {
            sb.append(FileUtils.toSafeFileName(task.music.artist.substring(0, 48)));
        } else {
            sb.append(FileUtils.toSafeFileName(task.music.artist));
        }
        sb.append('.');
        sb.append(task.fileFormat);
        if (needsKwmEncryption(task)) {
            sb.append('.');
            sb.append("kwm");
        }
        return sb.toString();
    }

}
