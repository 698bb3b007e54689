/*
 * Default download strategy: it builds temp and cache file paths from a task's track id, bitrate,
 * format and download type, then moves or encrypts the finished temp file into its save path.
 * Subclasses reuse these path builders and change how a download finishes through the
 * needsKwmEncryption and onAfterSuccess hooks, and they can call saveToMediaStore to register the
 * result. The static tempDir is shared by all instances and refreshed by each constructor, so
 * paths built from it follow the directory seen at the latest construction, while the other
 * builders read PathUtil.getDir(7) on every call.
 */
package download.strategy;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.util.Locale;

import account.PlayerManager;
import audio.settings.EncryptKeyParams;
import logging.Logger;
import cn.zenrevik.application.App;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.MusicQuality;
import cn.zenrevik.base.util.DeviceUtils2;
import cn.zenrevik.base.util.PathUtil;
import cn.zenrevik.base.util.StringUtils;
import cn.zenrevik.p2p.EKeyUtil;
import cn.zenrevik.service.DownloadProxy.DownType;
import cn.zenrevik.unkeep.service.downloader.DownloadCache;
import download.DownloadNaming;
import download.DownloadTask;

public class BaseDownloadStrategy implements DownloadStrategy {

    /**
     * Read once at class load. The constructor replaces it whenever the cached value differs from
     * the current directory.
     */
    private static String tempDir = PathUtil.getDir(7);

    /**
     * Because tempDir is static, a refresh here also changes the paths that every existing
     * instance builds afterwards.
     */
    public BaseDownloadStrategy() {
        // Refresh the cached temp directory if it has changed
        String defaultTemp = PathUtil.getDir(7);
        if (!TextUtils.equals(tempDir, defaultTemp)) {
            tempDir = defaultTemp;
        }
    }

    /**
     * Builds a temp path keyed by a source string instead of a numeric id, always ending in
     * ".dat"; e.g. prefix "cache_", source "Song", bitrate 128, des "t", suffix "mp3" gives dir +
     * "cache_Song.128.t.mp3.dat".
     */
    public static String createNamedTempPath(String prefix, String source, int bitrate, String des, String suffix) {
        String tempPath = StringUtils.format(Locale.CHINA, "%s%s%s.%d.%s.%s.%s", PathUtil.getDir(7), prefix, source, bitrate, des, suffix, "dat");
        Logger.info("MusicStrategyBase", "playProcess -> createTempPath_cloud tempPath:" + tempPath);
        return tempPath;
    }

    /**
     * Built from the cached tempDir; with rid 123, bitrate 2496 and quality "2496" the result is
     * tempDir + "123.2496.2496.dat".
     */
    public static String createQualityTempPath(long rid, int bitrate, String format, String quality) {
        String tempPath = StringUtils.format(Locale.CHINA, "%s%d.%d.%s.%s", tempDir, rid, bitrate, quality, "dat");
        Logger.info("MusicStrategyBase", "playProcess -> createTempPath_s 2496 tempPath:" + tempPath);
        return tempPath;
    }

    /**
     * Same layout as createNamedTempPath but with the numeric id; e.g. "cache_", 123, 320, "t",
     * "flac" gives dir + "cache_123.320.t.flac.dat".
     */
    public static String createIdTempPath(String prefix, long rid, int bitrate, String des, String suffix) {
        String tempPath = StringUtils.format(Locale.CHINA, "%s%s%d.%d.%s.%s.%s", PathUtil.getDir(7), prefix, rid, bitrate, des, suffix, "dat");
        Logger.info("MusicStrategyBase", "playProcess -> createTempPath_s tempPath:" + tempPath);
        return tempPath;
    }

    /**
     * Returns the task's existing tempPath unless DownloadCache.needsCopyMove accepts it, in which
     * case a ".song" path is derived instead: types 1 and 3 get fixed layouts under tempDir, and
     * other types get a download-type prefix.
     */
    @Override
    public String getCachePath(DownloadTask task) {
        int pictype = task.music.getMusicType();
        long rid = task.music.musicRid;
        int bitrate = task.bitrate;
        String fileFormat = task.fileFormat;
        String tempPath = task.tempPath;
        Music music = task.music;
        if (DownloadCache.needsCopyMove(tempPath)) {
            if (music.getMusicType() == 1) {
                return StringUtils.format(Locale.CHINA, "%s%d.%d.%s.%s", tempDir, music.musicRid, Integer.valueOf(2496), "2496", "song");
            }
            if (music.getMusicType() == 3) {
                return StringUtils.format(Locale.CHINA, "%s%d.%s.%s.%s", tempDir, music.musicRid, DownloadNaming.getQualityTag(MusicQuality.AR501, DownType.PLAY),
                        fileFormat, "song");
            }
            String pre = "";
            // Only play and prefetch downloads get a prefix, and tryCache picks "try_cache_", so
            // trial and full caches get different names; e.g. rid 123, bitrate 320, format "mp3",
            // PLAY without tryCache gives dir + "cache_123.320.mp3.song".
            if (task.downType == DownType.PREFETCH || task.downType == DownType.PLAY) {
                if (task.tryCache) {
                    pre = "try_cache_";
                } else {
                    pre = "cache_";
                }
            } else {
                pre = "";
            }
            if (1 == pictype && 0 >= music.musicRid) {
                tempPath = StringUtils.format(Locale.CHINA, "%s%s%s.%d.%s.%s", PathUtil.getDir(7), pre, music.name, bitrate, fileFormat, "song");
            } else {
                tempPath = StringUtils.format(Locale.CHINA, "%s%s%d.%d.%s.%s", PathUtil.getDir(7), pre, rid, bitrate, fileFormat, "song");
            }
        }
        return tempPath;
    }

    /**
     * Type 1 always uses bitrate 2496 with quality "2496", type 3 uses a quality-tag path under
     * tempDir, and every other type gets the prefixed id or name layout ending in ".dat".
     */
    @Override
    public String getTempPath(DownloadTask task) {
        String tempPath = "";

        Logger.info("MusicStrategyBase", "playProcess -> createTempPath");
        int pictype = task.music.getMusicType();
        long rid = task.music.musicRid;
        int bitrate = task.bitrate;
        String fileFormat = task.fileFormat;
        Music music = task.music;
        if (music.getMusicType() == 1) {
            tempPath = createQualityTempPath(rid, 2496, fileFormat, "2496");
        } else if (music.getMusicType() == 3) {
            tempPath = StringUtils.format(Locale.CHINA, "%s%d.%s.%s.%s", tempDir, music.musicRid, DownloadNaming.getQualityTag(MusicQuality.AR501, DownType.PLAY),
                    fileFormat, "dat");
        } else {
            // 缓存临时文件保存路径判断
            String pre = "";
            if (task.downType == DownType.PREFETCH || task.downType == DownType.PLAY) {
                if (task.tryCache) {
                    pre = "try_cache_";
                } else {
                    pre = "cache_";
                }
            } else {
                pre = "";
            }
            // task.encryptInfo must be non-null for these types, because its fileTag becomes part
            // of the name.
            if (pictype == 1 && task.music.musicRid <= 0) {
                tempPath = createNamedTempPath(pre, task.music.name, bitrate, task.encryptInfo.fileTag, fileFormat);
            } else {
                tempPath = createIdTempPath(pre, rid, bitrate, task.encryptInfo.fileTag, fileFormat);
            }
        }
        return tempPath;
    }

    /**
     * The encrypt branch writes the save file from the temp file and then deletes the temp
     * whatever the result. The move branch writes track metadata only if the move succeeded.
     * onAfterSuccess runs only on success, and the return value reports that success.
     */
    @Override
    public boolean finishDownload(DownloadTask task) {
        String tempPath = task.tempPath;
        String savepath = task.savePath;
        int bitrate = task.bitrate;
        boolean re = false;
        Logger.info("MusicStrategyBase", "onSuccess");
        if (needsKwmEncryption(task)) {
            Logger.info("MusicStrategyBase", "needEncryptKwm");
            String encryptFormat = EKeyUtil.getEncryptFormat(bitrate, task.fileFormat);
            EncryptKeyParams akey = new EncryptKeyParams();
            // Falls back to default key params when the task has no encryption info, so the
            // encrypt call still gets a key object.
            if (task.encryptInfo != null && task.encryptInfo.getKeyParams() != null) {
                akey = task.encryptInfo.getKeyParams();
            }
            re = DownloadCache.encryptTempFile2SavePath(tempPath, savepath, akey, encryptFormat, task.music, task.bitrate);
            DownloadCache.deleteTempFile(tempPath);
        } else {
            re = DownloadCache.moveTempFile2SavePath(tempPath, savepath);
            if (re) {
                DownloadCache.attachMusicInfo(savepath, task.music);
            }
        }
        if (re) {
            onAfterSuccess(task);
        }
        return re;
    }

    /**
     * Decides between the encrypt and move branches of finishDownload; here it returns false, so
     * classes that don't override it always move.
     */
    protected boolean needsKwmEncryption(DownloadTask task) {
        return false;
    }

    /**
     * Runs only after a successful finish; PlayDownloadStrategy calls it before its media store
     * step.
     */
    protected void onAfterSuccess(DownloadTask task) {
    }

    /**
     * Registers the saved file with the system media library, or does nothing when media scanning
     * is off. If the insert or the scan broadcast throws, it instead broadcasts a media-mounted
     * intent for the configured download directory (SONG tasks only) or for PathUtil.getDir(2),
     * and it only logs a failure of that broadcast.
     */
    protected final void saveToMediaStore(DownloadTask task) {
        if (!DeviceUtils2.isMediaScanEnabled()) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("title", task.music.name);
        values.put("is_music", "1");
        values.put("album", task.music.album);
        values.put("artist", task.music.artist);
        values.put("mime_type", task.fileFormat);
        values.put("_data", task.savePath);

        Uri uri;
        try {
            uri = App.getApplication().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            App.getApplication().sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", uri));
        } catch (Exception e) {
            if (task.downType == DownType.SONG && !TextUtils.isEmpty(PlayerManager.getInstance().getDownloadDir())) {
                uri = Uri.parse(PlayerManager.getInstance().getDownloadDir());
            } else {
                uri = Uri.parse(PathUtil.getDir(2));
            }
            try {
                App.getApplication().sendBroadcast(new Intent("android.intent.action.MEDIA_MOUNTED", uri));
            } catch (Exception e2) {
                Logger.error("MusicStrategyBase", " sendBroadcast error:" + e2.getMessage());
            }
        }
    }
}
