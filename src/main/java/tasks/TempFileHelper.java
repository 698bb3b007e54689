package tasks;

import java.io.File;
import java.io.IOException;

import cn.zenrevik.base.util.FileUtils;
import cn.zenrevik.service.DownloadProxy;
import cn.zenrevik.unkeep.service.downloader.DownloadCache;
import logging.Logger;

/**
 * The partial files DownloadCore writes into: a partial file holds the bytes received so far, and
 * the whole length the server announced is kept beside it. Every source type is kept this way.
 */
public final class TempFileHelper {

    public static final TempFileHelper INSTANCE = new TempFileHelper();

    private TempFileHelper() {
    }

    public File getTempFile(int sourceType, String path) {
        return path == null || path.isEmpty() ? null : new File(path);
    }

    /** Bytes of the file already received. */
    public int getDecryptPos(int sourceType, File file) {
        return DownloadCache.getContinuePos(file);
    }

    /** The whole length of the download into path, 0 when not known yet. */
    public int getTotalSize(int sourceType, String path) {
        return DownloadCache.getExpectedLength(path);
    }

    /** Makes the empty partial file of a download of totalSize bytes. */
    public File createTempFile(int sourceType, String path, DownloadProxy.DownType type, int totalSize) {
        try {
            File file = FileUtils.getFile(path);
            DownloadCache.setExpectedLength(path, totalSize);
            return file;
        } catch (IOException e) {
            Logger.e("TempFileHelper", "createTempFile " + path + " " + type, e);
            return null;
        }
    }
}
