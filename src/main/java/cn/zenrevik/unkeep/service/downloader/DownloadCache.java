package cn.zenrevik.unkeep.service.downloader;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import audio.settings.EncryptKeyParams;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.MusicQuality;
import cn.zenrevik.base.util.FileUtils;
import cn.zenrevik.base.util.PathUtil;
import cn.zenrevik.base.util.QualityFactory;
import cn.zenrevik.p2p.EKeyUtil;
import cn.zenrevik.service.DownloadProxy;
import download.DownloadTask;
import logging.Logger;
import prefs.PreferenceStore;

/**
 * The download service's files. Play caches live in the cache folder (PathUtil id 7) under the
 * strategies' names: "[cache_|try_cache_]rid.bitrate.ext.song" when whole and
 * "[cache_|try_cache_]rid.bitrate.tag.ext.dat" while downloading. Downloaded songs are kept in an
 * index by rid ("download_cache" preferences). Beside a file, "name.info" holds the song it was
 * saved for (JSON) and "name.size" the length the server announced for it.
 */
public final class DownloadCache {

    private static final String TAG = "DownloadCache";
    private static final String INDEX = "download_cache";
    private static final String LAST_PATHS = "download_cache_last";
    private static final String CACHE_PREFIX = "cache_";
    private static final String TRY_PREFIX = "try_cache_";
    private static final String FINISHED_SUFFIX = ".song";
    private static final String PART_SUFFIX = ".dat";

    private DownloadCache() {
    }

    /** A local file of a song and its format code (the ordinal of its quality, see QualityFactory). */
    public static class CacheInfo {
        public final String path;
        public final int format;

        public CacheInfo(String path, int format) {
            this.path = path;
            this.format = format;
        }
    }

    /** A downloaded song's file and bitrate. */
    public static class CacheEntry {
        public final String path;
        public final int bitrate;

        public CacheEntry(String path, int bitrate) {
            this.path = path;
            this.bitrate = bitrate;
        }
    }

    // ---- names

    /** The folders play caches are kept in: the cache folder, and the service's download folder. */
    private static List<File> cacheDirs() {
        List<File> dirs = new ArrayList<>();
        dirs.add(new File(PathUtil.getDir(7)));
        String extra = CacheDownloader.downloadDir();
        if (!TextUtils.isEmpty(extra) && !new File(extra).equals(dirs.get(0))) {
            dirs.add(new File(extra));
        }
        return dirs;
    }

    /** The name's fields after the cache prefix: "cache_12.320.mp3.song" gives [12, 320, mp3, song]. */
    private static String[] fields(String path) {
        String name = FileUtils.getFileName(path);
        if (name.startsWith(TRY_PREFIX)) {
            name = name.substring(TRY_PREFIX.length());
        } else if (name.startsWith(CACHE_PREFIX)) {
            name = name.substring(CACHE_PREFIX.length());
        }
        return name.split("\\.", -1);
    }

    private static long ridOf(String path) {
        String[] f = fields(path);
        try {
            return Long.parseLong(f[0]);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** The bitrate a cache file was saved with: from its name, or from the download index. */
    public static int getBitrateFromPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return 0;
        }
        String[] f = fields(path);
        if (f.length > 2) {
            try {
                return Integer.parseInt(f[1]);
            } catch (NumberFormatException ignored) {
                // a quality tag in place of the bitrate
                MusicQuality q = MusicQuality.fromCode(f[1]);
                if (q != null) {
                    return q.getBitrate();
                }
            }
        }
        long rid = ridOf(path);
        CacheEntry entry = rid > 0 ? findCacheEntry(rid, 0) : null;
        return entry != null && path.equals(entry.path) ? entry.bitrate : 0;
    }

    public static int getFileBitrate(String path) {
        return getBitrateFromPath(path);
    }

    public static int getCachedBitrate(String path) {
        return getBitrateFromPath(path);
    }

    /** The format code of a cache file: the ordinal of the quality of its bitrate, 0 when unknown. */
    public static int getFileFormat(String path) {
        MusicQuality quality = QualityFactory.getQuality(getBitrateFromPath(path));
        return quality == null ? 0 : quality.ordinal();
    }

    /** The file extension of a cache file name. */
    private static String extensionOf(String path) {
        String[] f = fields(path);
        return f.length > 2 ? f[f.length - 2] : FileUtils.getExtension(path);
    }

    public static String getEKey(String path) {
        long rid = ridOf(path);
        return rid <= 0 ? "" : EKeyUtil.getEKey(rid, getBitrateFromPath(path), extensionOf(path));
    }

    private static boolean isTry(String path) {
        return FileUtils.getFileName(path).startsWith(TRY_PREFIX);
    }

    /** The cache files of rid, whole (".song") and partial (".dat"). */
    private static List<File> cacheFiles(long rid, String suffix) {
        List<File> result = new ArrayList<>();
        String id = String.valueOf(rid);
        for (File dir : cacheDirs()) {
            File[] files = dir.listFiles();
            if (files == null) {
                continue;
            }
            for (File file : files) {
                String name = file.getName();
                if ((suffix == null ? (name.endsWith(FINISHED_SUFFIX) || name.endsWith(PART_SUFFIX))
                        : name.endsWith(suffix)) && id.equals(fields(name)[0])) {
                    result.add(file);
                }
            }
        }
        return result;
    }

    /** A play or prefetch asks for cache_ files, a try-play for try_cache_ files. */
    private static boolean matchesType(String path, DownloadProxy.DownType type, boolean tryPlay) {
        if (isTry(path)) {
            return tryPlay;
        }
        return !tryPlay && (type == null || type != DownloadProxy.DownType.SONG);
    }

    // ---- finished files

    /** The best whole file of rid with at least minBitrate: a downloaded song or a play cache. */
    public static CacheInfo findFinishedCache(long rid, int minBitrate) {
        CacheInfo best = null;
        int bestRate = -1;
        CacheEntry entry = findCacheEntry(rid, minBitrate);
        if (entry != null) {
            best = new CacheInfo(entry.path, formatOf(entry.bitrate));
            bestRate = entry.bitrate;
        }
        for (File file : cacheFiles(rid, FINISHED_SUFFIX)) {
            int rate = getBitrateFromPath(file.getPath());
            if (!isTry(file.getPath()) && rate >= minBitrate && rate > bestRate && file.length() > 0) {
                best = new CacheInfo(file.getPath(), formatOf(rate));
                bestRate = rate;
            }
        }
        return best;
    }

    private static int formatOf(int bitrate) {
        MusicQuality quality = QualityFactory.getQuality(bitrate);
        return quality == null ? 0 : quality.ordinal();
    }

    /**
     * The whole file of rid for a download of type at quality or better (any for AUTO or null): the
     * downloaded song for SONG, else the best play cache of the kind (try or not).
     */
    public static CacheInfo findCache(DownloadProxy.DownType type, boolean tryPlay, MusicQuality quality, long rid) {
        if (type == DownloadProxy.DownType.SONG) {
            CacheEntry entry = findCacheEntry(rid, 0);
            return entry == null ? null : new CacheInfo(entry.path, formatOf(entry.bitrate));
        }
        int min = quality == null || quality == MusicQuality.AUTO ? 0 : quality.ordinal();
        CacheInfo best = null;
        int bestFormat = -1;
        for (File file : cacheFiles(rid, FINISHED_SUFFIX)) {
            String path = file.getPath();
            int format = getFileFormat(path);
            if (matchesType(path, type, tryPlay) && format >= min && format > bestFormat && file.length() > 0) {
                best = new CacheInfo(path, format);
                bestFormat = format;
            }
        }
        return best;
    }

    /** As findCache, preferring the file whose format code is format. */
    public static CacheInfo findCacheByFormat(DownloadProxy.DownType type, MusicQuality quality, boolean tryPlay,
                                              long rid, int format) {
        for (File file : cacheFiles(rid, FINISHED_SUFFIX)) {
            String path = file.getPath();
            if (matchesType(path, type, tryPlay) && getFileFormat(path) == format && file.length() > 0) {
                return new CacheInfo(path, format);
            }
        }
        return findCache(type, tryPlay, quality, rid);
    }

    /** Any whole local copy of the song, for playing without a network. */
    public static CacheInfo findOfflineCache(Music music) {
        if (music == null) {
            return null;
        }
        CacheInfo info = findFinishedCache(music.musicRid, 0);
        if (info == null && FileUtils.isFileExist(music.filePath) && !FileUtils.isIncomplete(music.filePath)) {
            info = new CacheInfo(music.filePath, getFileFormat(music.filePath));
        }
        return info;
    }

    /** The paths of all cache files of rid, whole and partial. */
    public static List<String> getCachedPaths(long rid) {
        List<String> paths = new ArrayList<>();
        for (File file : cacheFiles(rid, null)) {
            paths.add(file.getPath());
        }
        return paths;
    }

    /**
     * The songs cached for rid, one per whole cache file, each with its file and the try range
     * saved with it (failCount and linkRetry). key tells copies of other sources apart; the
     * files saved here carry none, so every cache of rid is listed.
     */
    public static List<Music> getCachedList(long rid, Object key) {
        List<Music> list = new ArrayList<>();
        for (File file : cacheFiles(rid, FINISHED_SUFFIX)) {
            Music music = readMusicInfo(file.getPath());
            if (music == null) {
                music = new Music();
                music.musicRid = rid;
            }
            music.filePath = file.getPath();
            list.add(music);
        }
        return list;
    }

    public static List<Music> getCacheList(long rid, Object key) {
        return getCachedList(rid, key);
    }

    /** The song saved with rid's try-listen cache, carrying the try range; null when there is none. */
    public static Music getTryPlayMusic(long rid) {
        for (File file : cacheFiles(rid, FINISHED_SUFFIX)) {
            if (isTry(file.getPath())) {
                return readMusicInfo(file.getPath());
            }
        }
        return null;
    }

    // ---- partial files

    /** The partial file of rid that a download of this kind and quality resumes, or null. */
    public static String getPartFilePath(DownloadProxy.DownType type, boolean tryPlay, MusicQuality quality, long rid) {
        int wanted = quality == null || quality == MusicQuality.AUTO ? -1 : quality.ordinal();
        for (File file : cacheFiles(rid, PART_SUFFIX)) {
            String path = file.getPath();
            if (matchesType(path, type, tryPlay) && (wanted < 0 || getFileFormat(path) == wanted)) {
                return path;
            }
        }
        return null;
    }

    /** The partial file the task can resume, or null. */
    public static String getTempPath(DownloadTask task) {
        if (task == null || task.music == null) {
            return null;
        }
        return getPartFilePath(task.downType, task.tryPlay, task.quality, task.music.musicRid);
    }

    /** Bytes already in a partial file. */
    public static int getContinuePos(File file) {
        return file == null || !file.isFile() ? 0 : (int) file.length();
    }

    public static File findCachedFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        File file = new File(path);
        return file.isFile() ? file : null;
    }

    public static int getCachedLength(File file) {
        return getContinuePos(file);
    }

    /** Records the whole length that the server announced for a file being downloaded. */
    public static void setExpectedLength(String path, int length) {
        if (TextUtils.isEmpty(path) || length <= 0) {
            return;
        }
        writeSide(path, ".size", String.valueOf(length));
    }

    /** The length recorded by setExpectedLength, 0 when unknown. */
    public static int getExpectedLength(String path) {
        String text = readSide(path, ".size");
        try {
            return text == null ? 0 : Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The file that the partial file was last saved as, or null. */
    public static String getLastPlayPath(String tempPath) {
        String path = PreferenceStore.getString(LAST_PATHS, FileUtils.getFileName(tempPath), "");
        return FileUtils.isFileExist(path) ? path : null;
    }

    // ---- moving files into place

    /** Renames the finished temp file to savePath, keeping what is saved beside it. */
    public static boolean moveTempFile2SavePath(String tempPath, String savePath) {
        if (TextUtils.isEmpty(tempPath) || TextUtils.isEmpty(savePath)) {
            return false;
        }
        if (tempPath.equals(savePath)) {
            return new File(savePath).exists();
        }
        boolean moved = FileUtils.moveFile(tempPath, savePath, true);
        if (moved) {
            moveSide(tempPath, savePath);
        }
        return moved;
    }

    /** Copies the finished temp file to savePath, then deletes the temp file. */
    public static boolean moveTempFile2SavePathByCopy(String tempPath, String savePath) {
        boolean copied = copyTempFile2SavePath(tempPath, savePath);
        if (copied && !tempPath.equals(savePath)) {
            deleteTempFile(tempPath);
        }
        return copied;
    }

    /** Copies the finished temp file to savePath; the temp file stays. */
    public static boolean copyTempFile2SavePath(String tempPath, String savePath) {
        if (TextUtils.isEmpty(tempPath) || TextUtils.isEmpty(savePath) || !new File(tempPath).isFile()) {
            return false;
        }
        if (tempPath.equals(savePath)) {
            return true;
        }
        boolean copied;
        try (InputStream in = new FileInputStream(tempPath)) {
            copied = FileUtils.writeStream(new File(savePath), in, false);
        } catch (IOException e) {
            copied = false;
        }
        if (copied) {
            copySide(tempPath, savePath);
        }
        return copied;
    }

    /** A partial file that must be moved to a new name to become a whole one. */
    public static boolean needsCopyMove(String tempPath) {
        return tempPath != null && tempPath.endsWith(PART_SUFFIX);
    }

    /** The temp file is there and can be renamed. */
    public static boolean canMoveDirectly(String tempPath) {
        if (TextUtils.isEmpty(tempPath)) {
            return false;
        }
        File file = new File(tempPath);
        File parent = file.getParentFile();
        return file.isFile() && parent != null && parent.canWrite();
    }

    /**
     * Writes the temp file to savePath encrypted with AES/CTR under the key params (key and iv are
     * hashed to 16 bytes, and encryptFormat is saved as the file's format), and saves the song with
     * it. Without a key the file is moved as it is.
     */
    public static boolean encryptTempFile2SavePath(String tempPath, String savePath, EncryptKeyParams params,
                                                   String encryptFormat, Music music, int bitrate) {
        if (params == null || TextUtils.isEmpty(params.key)) {
            boolean moved = moveTempFile2SavePath(tempPath, savePath);
            if (moved) {
                attachMusicInfo(savePath, music);
            }
            return moved;
        }
        File out = new File(savePath);
        FileUtils.mkdirs(FileUtils.getParent(savePath));
        try (InputStream in = new FileInputStream(tempPath);
             OutputStream os = new CipherOutputStream(new FileOutputStream(out), cipher(params))) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                os.write(buffer, 0, n);
            }
        } catch (IOException | GeneralSecurityException e) {
            Logger.e(TAG, "encrypt " + tempPath, e);
            out.delete();
            return false;
        }
        attachMusicInfo(savePath, music);
        writeSide(savePath, ".format", encryptFormat + "|" + bitrate);
        return true;
    }

    private static Cipher cipher(EncryptKeyParams params) throws GeneralSecurityException {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        byte[] key = md5.digest(params.key.getBytes());
        byte[] iv = md5.digest(String.valueOf(params.iv).getBytes());
        Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher;
    }

    public static void deleteTempFile(String tempPath) {
        deleteCache(tempPath);
    }

    /** Deletes a cache file with what is saved beside it. */
    public static void deleteCache(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        FileUtils.deleteFile(path);
        for (String side : new String[]{".info", ".size", ".format"}) {
            FileUtils.deleteFile(path + side);
        }
    }

    public static void removeCache(String path) {
        deleteCache(path);
    }

    /** Moves a whole download to its final path. */
    public static boolean moveToFinal(String cachePath, String finalPath) {
        return moveTempFile2SavePath(cachePath, finalPath);
    }

    // ---- the song saved with a file

    /** Saves the song (its names, rid, quality and try range) beside the file. */
    public static void attachMusicInfo(String path, Music music) {
        if (TextUtils.isEmpty(path) || music == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("rid", music.musicRid);
            json.put("name", music.name);
            json.put("artist", music.artist);
            json.put("album", music.album);
            json.put("albumId", music.albumId);
            json.put("tryStart", music.failCount);
            json.put("tryEnd", music.linkRetry);
            writeSide(path, ".info", json.toString());
        } catch (JSONException e) {
            Logger.e(TAG, "attachMusicInfo", e);
        }
    }

    private static Music readMusicInfo(String path) {
        String text = readSide(path, ".info");
        if (text == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(text);
            Music music = new Music();
            music.musicRid = json.optLong("rid");
            music.name = json.optString("name");
            music.artist = json.optString("artist");
            music.album = json.optString("album");
            music.albumId = json.optLong("albumId");
            music.failCount = json.optInt("tryStart");
            music.linkRetry = json.optInt("tryEnd");
            music.filePath = path;
            return music;
        } catch (JSONException e) {
            return null;
        }
    }

    // ---- the index of downloaded songs

    /** The downloaded file of rid with at least minBitrate, when it still exists. */
    public static CacheEntry findCacheEntry(long rid, int minBitrate) {
        String value = PreferenceStore.getString(INDEX, String.valueOf(rid), "");
        int bar = value.indexOf('|');
        if (bar <= 0) {
            return null;
        }
        int bitrate;
        try {
            bitrate = Integer.parseInt(value.substring(0, bar));
        } catch (NumberFormatException e) {
            return null;
        }
        String path = value.substring(bar + 1);
        if (bitrate < minBitrate || !FileUtils.isFileExist(path)) {
            return null;
        }
        return new CacheEntry(path, bitrate);
    }

    public static void saveCacheEntry(long rid, int bitrate, String path) {
        PreferenceStore.putString(INDEX, String.valueOf(rid), bitrate + "|" + path, false);
    }

    public static void removeCacheEntry(long rid) {
        PreferenceStore.putString(INDEX, String.valueOf(rid), "", false);
    }

    /** The bitrate rid was downloaded with, 0 when it was not. */
    public static int getDownloadBitrate(long rid) {
        CacheEntry entry = findCacheEntry(rid, 0);
        return entry == null ? 0 : entry.bitrate;
    }

    // ---- side files

    private static void writeSide(String path, String side, String text) {
        FileUtils.writeText(path + side, text);
    }

    private static String readSide(String path, String side) {
        return TextUtils.isEmpty(path) ? null : FileUtils.readText(path + side);
    }

    private static void moveSide(String from, String to) {
        PreferenceStore.putString(LAST_PATHS, FileUtils.getFileName(from), to, false);
        FileUtils.moveFile(from + ".info", to + ".info", true);
        FileUtils.deleteFile(from + ".size");
    }

    private static void copySide(String from, String to) {
        PreferenceStore.putString(LAST_PATHS, FileUtils.getFileName(from), to, false);
        File info = new File(from + ".info");
        if (info.isFile()) {
            try (InputStream in = new FileInputStream(info)) {
                FileUtils.writeStream(new File(to + ".info"), in, false);
            } catch (IOException ignored) {
                // the song is saved again by attachMusicInfo
            }
        }
    }
}
