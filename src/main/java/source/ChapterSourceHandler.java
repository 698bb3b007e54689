package source;

import java.io.File;

import app.cache.AudioCacheFiles;
import cn.zenrevik.base.util.FileUtils;
import cn.zenrevik.base.util.H5Reporter;
import cn.zenrevik.unkeep.service.downloader.DownloadCache;
import download.strategy.DownloadStrategy;
import tasks.DownloadTask;

/**
 * The downloads of book chapters (source type 5, the music type that PlayManager and
 * DownloadTaskManager give a chapter). A chapter is kept where AudioCacheFiles looks for it,
 * "ixrovik.{book}.{chapter}.{format}.audio" in the book's folder of the audio cache, and is
 * fetched into the ".dat" of the same name, which a later download goes on with.
 */
public final class ChapterSourceHandler implements SourceHandler, DownloadStrategy {

    @Override
    public boolean hasFinishedFile(DownloadTask task) {
        task.tempPath = AudioCacheFiles.findAudioPath(task.music.albumId, task.music.musicRid, null);
        return task.tempPath != null;
    }

    @Override
    public void prepare(DownloadTask task) {
        task.tempPath = AudioCacheFiles.findDatPath(task.music.albumId, task.music.musicRid, null);
    }

    @Override
    public DownloadStrategy createStrategy(DownloadTask task) {
        return this;
    }

    @Override
    public String getCachePath(download.DownloadTask task) {
        return FileUtils.removeExtension(task.tempPath) + ".audio";
    }

    @Override
    public String getTempPath(download.DownloadTask task) {
        long book = task.music.albumId;
        return H5Reporter.getDir(16) + book + File.separator
                + "ixrovik." + book + "." + task.music.musicRid + "." + task.fileFormat + ".dat";
    }

    @Override
    public boolean finishDownload(download.DownloadTask task) {
        return DownloadCache.moveTempFile2SavePath(task.tempPath, task.savePath);
    }
}
