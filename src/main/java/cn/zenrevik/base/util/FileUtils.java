package cn.zenrevik.base.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.StatFs;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.MusicQuality;
import hash.Hasher;
import pref.AppContextHolder;
import prefs.PreferenceStore;

/**
 * File and path helpers of the download, cache and local-music code. Temp downloads end in ".dat",
 * try-listen caches start with "try_cache_" (see BaseDownloadStrategy), and a file being fetched
 * to a save path is written to the save path plus ".dat" first (FileDownloadStrategy).
 */
public final class FileUtils {

    private static final String TEMP_SUFFIX = ".dat";
    private static final String TRIAL_PREFIX = "try_cache_";
    /** Free room a new download needs at least. */
    private static final long MIN_FREE_SPACE = 5L * 1024 * 1024;

    private FileUtils() {
    }

    public static boolean exists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    public static boolean isFileExist(String path) {
        return !TextUtils.isEmpty(path) && new File(path).isFile();
    }

    public static boolean fileExists(String path) {
        return isFileExist(path);
    }

    /** Length of the file, 0 when it is missing. */
    public static long getFileSize(String path) {
        return TextUtils.isEmpty(path) ? 0 : new File(path).length();
    }

    /** The file at path, made with its folders when it is missing. */
    public static File getFile(String path) throws IOException {
        File file = new File(path);
        if (!file.exists()) {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            file.createNewFile();
        }
        return file;
    }

    /** Deletes the file or folder with all it holds. */
    public static boolean delete(String path) {
        return !TextUtils.isEmpty(path) && delete(new File(path));
    }

    private static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete() || !file.exists();
    }

    public static boolean deleteFile(String path) {
        return delete(path);
    }

    public static boolean deleteDir(String path) {
        return delete(path);
    }

    public static boolean mkdirs(String dir) {
        if (TextUtils.isEmpty(dir)) {
            return false;
        }
        File file = new File(dir);
        return file.isDirectory() || file.mkdirs();
    }

    /** The folder part of a path, "" without one: "/a/b.mp3" gives "/a". */
    public static String getParent(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        String parent = new File(path).getParent();
        return parent == null ? "" : parent;
    }

    /** The folder part of a path with its separator: "/a/b.mp3" gives "/a/". */
    public static String getDirectory(String path) {
        String parent = getParent(path);
        return parent.isEmpty() ? parent : parent + File.separator;
    }

    /** The last segment of a path or url: "/a/b.mp3" gives "b.mp3". */
    public static String getFileName(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        int end = path.length();
        while (end > 0 && path.charAt(end - 1) == '/') {
            end--;
        }
        return path.substring(path.lastIndexOf('/', end - 1) + 1, end);
    }

    /** The text after the last dot of the file name, "" without one: "/a/b.c.mp3" gives "mp3". */
    public static String getExtension(String path) {
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    public static String getFileExtension(String path) {
        return getExtension(path);
    }

    /** The path without its last extension: "/a/b.c.mp3" gives "/a/b.c". */
    public static String removeExtension(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        int dot = path.lastIndexOf('.');
        return dot <= path.lastIndexOf('/') ? path : path.substring(0, dot);
    }

    /** The file name without its last extension: "/a/b.c.mp3" gives "b.c". */
    public static String getNameWithoutExtension(String path) {
        return removeExtension(getFileName(path));
    }

    /**
     * The files directly in dir whose names match pattern, where '*' stands for any text; null when
     * none match.
     */
    public static File[] listFiles(String dir, String pattern) {
        if (TextUtils.isEmpty(dir)) {
            return null;
        }
        StringBuilder regex = new StringBuilder();
        for (String part : pattern.split("\\*", -1)) {
            if (regex.length() > 0) {
                regex.append(".*");
            }
            regex.append(Pattern.quote(part));
        }
        final Pattern matcher = Pattern.compile(regex.toString());
        File[] files = new File(dir).listFiles((d, name) -> matcher.matcher(name).matches());
        return files == null || files.length == 0 ? null : files;
    }

    /**
     * Moves a file, by rename or else by copy and delete. An existing target is replaced only when
     * overwrite is set.
     */
    public static boolean moveFile(String from, String to, boolean overwrite) {
        if (TextUtils.isEmpty(from) || TextUtils.isEmpty(to)) {
            return false;
        }
        File src = new File(from);
        File dst = new File(to);
        if (!src.exists()) {
            return false;
        }
        if (src.getAbsoluteFile().equals(dst.getAbsoluteFile())) {
            return true;
        }
        if (dst.exists()) {
            if (!overwrite) {
                return false;
            }
            dst.delete();
        }
        mkdirs(getParent(to));
        if (src.renameTo(dst)) {
            return true;
        }
        if (copyFile(src, dst)) {
            src.delete();
            return true;
        }
        return false;
    }

    private static boolean copyFile(File from, File to) {
        try (InputStream in = new FileInputStream(from)) {
            return writeStream(to, in, false);
        } catch (IOException e) {
            return false;
        }
    }

    /** Writes the whole stream to the file, closing the stream after when close is set. */
    public static boolean writeStream(File file, InputStream in, boolean close) {
        if (file == null || in == null) {
            return false;
        }
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            file.delete();
            return false;
        } finally {
            if (close) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /** A relative path is taken under the app's own files folder. */
    private static File resolve(String path) {
        File file = new File(path);
        if (file.isAbsolute()) {
            return file;
        }
        return new File(AppContextHolder.getContext().getFilesDir(), path);
    }

    public static boolean writeText(String path, String text) {
        if (TextUtils.isEmpty(path) || text == null) {
            return false;
        }
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        return writeStream(resolve(path), new java.io.ByteArrayInputStream(data), true);
    }

    /** The file's text, null when it can't be read. */
    public static String readText(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        File file = resolve(path);
        if (!file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            // Read to the end: files such as /proc/mounts report no length.
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    /** Size of a file, or of everything under a folder. */
    public static long getFolderSize(String path) {
        return TextUtils.isEmpty(path) ? 0 : getDirSize(new File(path));
    }

    public static long getSize(String path) {
        return getFolderSize(path);
    }

    public static long getDirSize(File file) {
        return getDirSize(file, true);
    }

    public static long getDirSize(String path, boolean recursive) {
        return TextUtils.isEmpty(path) ? 0 : getDirSize(new File(path), recursive);
    }

    private static long getDirSize(File file, boolean recursive) {
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isFile()) {
                    size += child.length();
                } else if (recursive) {
                    size += getDirSize(child, true);
                }
            }
        }
        return size;
    }

    /** Bytes free on the storage the app's download folder is on. */
    public static long getAvailableSize() {
        String root = PathUtil.getRootPath(2);
        if (TextUtils.isEmpty(root)) {
            return 0;
        }
        File dir = new File(root);
        while (dir != null && !dir.exists()) {
            dir = dir.getParentFile();
        }
        if (dir == null) {
            return 0;
        }
        try {
            StatFs stat = new StatFs(dir.getPath());
            return stat.getAvailableBytes();
        } catch (IllegalArgumentException e) {
            return dir.getUsableSpace();
        }
    }

    public static boolean hasFreeSpace() {
        return getAvailableSize() >= MIN_FREE_SPACE;
    }

    /** The free-space floor in MiB that downloads keep, as set in "download"/"sd_limit"; 0 when unset. */
    public static int getSdLimit() {
        return PreferenceStore.getInt("download", "sd_limit", 0);
    }

    /** Replaces the characters a file name can't hold; null gives "". */
    public static String toSafeFileName(String name) {
        if (name == null) {
            return "";
        }
        return name.replaceAll("[\\\\/:*?\"<>|\\r\\n\\t]", "_").trim();
    }

    /** The file name a downloaded url is kept under: the same url always gives the same name. */
    public static String toFileName(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String path = url;
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        String ext = getExtension(path);
        return Hasher.hash(url) + (ext.isEmpty() || ext.length() > 5 ? "" : "." + ext);
    }

    /** True when the file exists and its md5 equals md5, case aside. */
    public static boolean checkMd5(File file, String md5) {
        if (file == null || !file.isFile() || TextUtils.isEmpty(md5)) {
            return false;
        }
        String fileMd5 = Hasher.fileMd5(file.getPath());
        return md5.trim().equalsIgnoreCase(fileMd5);
    }

    public static boolean isTempFile(String path) {
        return path != null && path.endsWith(TEMP_SUFFIX);
    }

    public static boolean isTrialFile(String path) {
        return getFileName(path).startsWith(TRIAL_PREFIX);
    }

    /** A save path whose download is still being written to its ".dat" file. */
    public static boolean isDownloadingFile(String path) {
        return !TextUtils.isEmpty(path) && new File(path + TEMP_SUFFIX).exists();
    }

    /** A file that is not whole: a temp download, or an empty file. */
    public static boolean isPartialFile(String path) {
        return isTempFile(path) || (isFileExist(path) && getFileSize(path) == 0);
    }

    public static boolean isIncomplete(String path) {
        return isPartialFile(path) || isDownloadingFile(path);
    }

    /** A set path whose file is gone. */
    public static boolean isInvalidPath(String path) {
        return !TextUtils.isEmpty(path) && !new File(path).exists();
    }

    /** A folder that exists, or can be made, and can be written. */
    public static boolean isPathValid(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File dir = new File(path);
        return (dir.isDirectory() || dir.mkdirs()) && dir.canWrite();
    }

    /** A cover address that can be shown: a web address or an existing file. */
    public static boolean isValid(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        return url.startsWith("http://") || url.startsWith("https://") || new File(url).exists();
    }

    /** True when path lies under folder; an empty folder holds nothing. */
    public static boolean isUnderPath(String folder, String path) {
        if (TextUtils.isEmpty(folder) || TextUtils.isEmpty(path)) {
            return false;
        }
        String dir = folder.endsWith("/") ? folder : folder + "/";
        return path.startsWith(dir);
    }

    /**
     * The mount point of the storage that path is on, from /proc/mounts: the longest mount point
     * that holds path. null for an empty path or when none is found.
     */
    public static String getMountPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        String best = null;
        String mounts = readText("/proc/mounts");
        if (mounts != null) {
            for (String line : mounts.split("\n")) {
                String[] parts = line.split(" ");
                if (parts.length > 1 && !"/".equals(parts[1])
                        && (path.equals(parts[1]) || isUnderPath(parts[1], path))
                        && (best == null || parts[1].length() > best.length())) {
                    best = parts[1];
                }
            }
        }
        return best;
    }

    /** The file path that a content uri stands for, from MediaStore; null when unknown. */
    public static String getPathFromUri(Context context, Uri uri) {
        if (context == null || uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String[] columns = {MediaStore.MediaColumns.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, columns, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(columns[0]);
                return index < 0 ? null : cursor.getString(index);
            }
        } catch (RuntimeException e) {
            return null;
        }
        return null;
    }

    /** The name shown for a quality in the quality lists. */
    public static String getQualityName(MusicQuality quality) {
        return quality == null ? "" : quality.getDisplayName();
    }

    /** The ordinal of the quality that a try-listen plays and that VIP starts at. */
    public static int getTryQuality() {
        return MusicQuality.PERFECT.ordinal();
    }

    /**
     * Whether the download quality with code 0 (auto) to 5 (hi-res) shows the VIP badge: codes from
     * the try quality (3) up need VIP.
     */
    public static boolean hasBadge(int qualityCode) {
        return qualityCode >= getTryQuality();
    }

    public static boolean isVipSong(Music music) {
        return music != null && music.isVipAny();
    }

    public static boolean canTryListen(Music music) {
        return music != null && music.isVipTrialPlayable();
    }

    /** A song played from a whole file on this device. */
    public static boolean isOfflineMusic(Music music) {
        return music != null && isFileExist(music.filePath) && !isIncomplete(music.filePath);
    }
}
