/*
 * Finds, classifies and moves cached audio files, and keeps a small info file beside each one.
 * Lookups build a file-name pattern from the album id, audio id and suffix, then take the first
 * match in that album's folder. Audio is searched in the internal cache and then the external one;
 * pre-download data is searched only in the internal one. The info file's name carries an index,
 * and its body holds two values, a download-type ordinal and then an integer, written by
 * writeInfoData and read back by readIntValue.
 */
package app.cache;

import android.text.TextUtils;

import cn.zenrevik.base.util.FileUtils;
import cn.zenrevik.base.util.H5Reporter;
import cn.zenrevik.base.util.StringUtils;
import cn.zenrevik.base.util.StreamUtils;
import cn.zenrevik.changtingkit.core.play.download.DownloadType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Cached audio is named "ixrovik.<albumID>.<audioID>.<suffix>.audio" or ".dat" and is kept in a
 * per-album directory. A side file "<name>.<index>.info" goes with it.
 */
public final class AudioCacheFiles {
    /**
     * Base cache directories; the album id and a separator are appended directly to form each
     * album's folder.
     */
    private static final String internalCacheDir = H5Reporter.getDir(16);
    private static final String externalCacheDir = H5Reporter.getDir(19);

    private static AudioCacheFiles instance = new AudioCacheFiles();

    /**
     * 创建音频关联的info文件
     *
     * @param audioPath 数据文件名
     * @param type      媒体类型
     * @param index     index
     */
    public static File createInfoFile(String audioPath, DownloadType type, int index) {
        // The audio path's extension is swapped for ".<index>.info", so the index can be read from
        // the name alone; the body gets the type and a stored value of 0.
        StringBuilder nameBuilder = new StringBuilder(FileUtils.removeExtension(audioPath))
                .append(".").append(index)
                .append(".").append("info");
        File fev = new File(nameBuilder.toString());
        writeInfoData(fev, type, 0);
        return fev;
    }

    /**
     * 删除音频关联的info文件
     *
     * @param audioPath 数据文件名
     */
    public static void deleteInfo(String audioPath) {
        File fevFile = findInfoFile(audioPath);
        if (fevFile != null) {
            fevFile.delete();
        }
    }

    /**
     * 查找音频关联的info文件
     *
     * @param audioPath 音频
     */
    public static File findInfoFile(String audioPath) {
        if (TextUtils.isEmpty(audioPath))
            return null;
        // Matches every info file that shares the audio file's base name, whatever its index; when
        // several match, only the first one listed is used.
        File[] fList = FileUtils.listFiles(FileUtils.getDirectory(audioPath), FileUtils.getNameWithoutExtension(audioPath) + ".*.info");
        if (fList == null || fList.length == 0)
            return null;

        // 判断info文件是否有效
        if (!FileUtils.exists(audioPath)) {
            fList[0].delete();
            return null;
        }

        return fList[0];
    }

    /**
     * 读取信息文件中保存的整数值
     *
     * @param info info文件
     */
    public static int readIntValue(File info) {
        int v = 0;
        if (info == null || !info.exists())
            return v;

        try {
            final FileInputStream infoStream = new FileInputStream(info);
            int value;
            try {
                // The first stored value is the type ordinal and is skipped; the second value is
                // the one returned.
                StreamUtils.readValue(infoStream);
                value = (int) StreamUtils.readValue(infoStream);
            } finally {
                infoStream.close();
            }
            v = value;
        } catch (Exception e) {
        }
        // A missing file, a read error or a negative stored value all give 0.
        return Math.max(v, 0);
    }

    /**
     * 查找音频
     *
     * @param albumID album id
     * @param audioID audio id
     * @param suffix  文件后缀
     */
    public static String findAudioPath(long albumID, long audioID, String suffix) {
        StringBuilder nameBuilder = new StringBuilder();
        nameBuilder.append("ixrovik");
        nameBuilder.append(".");
        nameBuilder.append(albumID);
        nameBuilder.append(".");
        nameBuilder.append(audioID);
        // With no suffix a wildcard is used, e.g. "ixrovik.12.34.*.audio".
        if (TextUtils.isEmpty(suffix))
            nameBuilder.append(".*.");
        else {
            nameBuilder.append(".");
            nameBuilder.append(suffix);
            nameBuilder.append(".");
        }
        nameBuilder.append("audio");

        // The internal cache is checked first, so a copy there wins over one in external storage;
        // the result is null when neither folder has a match.
        File[] fList = FileUtils.listFiles(internalCacheDir + albumID + File.separator, nameBuilder.toString());
        if (fList != null && fList.length > 0)
            return fList[0].getPath();

        fList = FileUtils.listFiles(externalCacheDir + albumID + File.separator, nameBuilder.toString());
        if (fList != null && fList.length > 0)
            return fList[0].getPath();

        return null;
    }

    /**
     * 读取音频的 预加载index
     */
    public static int readInfoIndex(String audioPath) {
        File file = findInfoFile(audioPath);
        if (file == null)
            return 0;

        // Strips ".info" and takes the extension that remains, e.g. "ixrovik.1.2.mp3.3.info" gives
        // "3" and so 3; a non-numeric part gives 0.
        String property = FileUtils.getExtension(FileUtils.removeExtension(file.getName()));
        if (TextUtils.isEmpty(property))
            return 0;

        return StringUtils.toInt(property, 0);
    }

    /**
     * 查找预下载文件
     *
     * @param albumID album id
     * @param audioID audio id
     * @param suffix  文件后缀
     */
    public static String findDatPath(long albumID, long audioID, String suffix) {
        StringBuilder nameBuilder = new StringBuilder();
        nameBuilder.append("ixrovik");
        nameBuilder.append(".");
        nameBuilder.append(albumID);
        nameBuilder.append(".");
        nameBuilder.append(audioID);
        if (TextUtils.isEmpty(suffix))
            nameBuilder.append(".*.");
        else {
            nameBuilder.append(".");
            nameBuilder.append(suffix);
            nameBuilder.append(".");
        }
        nameBuilder.append("dat");

        // Unlike findAudioPath, this searches only the internal cache.
        File[] fList = FileUtils.listFiles(internalCacheDir + albumID + File.separator,
                nameBuilder.toString());
        if (fList != null && fList.length > 0)
            return fList[0].getPath();

        return null;
    }

    /**
     * 是否为音频文件
     */
    public static boolean isAudioFile(String path) {
        if (path == null)
            return false;

        // Only the end of the string is tested, with no dot and no check that the file exists.
        return path.endsWith("audio");
    }

    /**
     * 是否为预下载文件
     */
    public static boolean isDatFile(String path) {
        if (path == null)
            return false;
        return path.endsWith("dat");
    }

    /**
     * 移动预加载文件为完整音频文件
     */
    public static boolean moveFile(String oldPath, String newPath) {
        // The source's info file is removed first, even when the two paths are equal and nothing
        // is moved.
        deleteInfo(oldPath);
        if (oldPath.equals(newPath))
            return true;

        return FileUtils.moveFile(oldPath, newPath, true);
    }

    /**
     * 写入类型附加信息
     */
    public static void writeInfo(File file, DownloadType type, int index) {
        writeInfoData(file, type, index);
    }

    /**
     * 写入类型附加信息
     *
     * @param info  文件
     * @param type  类型
     * @param index index
     */
    private static void writeInfoData(File info, DownloadType type, int index) {
        if (info == null)
            return;

        try {
            final FileOutputStream infoStream = new FileOutputStream(info);
            try {
                // Order matters: readIntValue skips the first value, so the type must be written
                // before the index. The stream replaces any earlier content of the file, and IO
                // errors are dropped silently.
                StreamUtils.writeValue(infoStream, type.ordinal());
                StreamUtils.writeValue(infoStream, index);
            } finally {
                infoStream.close();
            }
        } catch (IOException e) {
        }
    }
}
