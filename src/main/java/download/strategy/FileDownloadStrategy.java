/*
 * Strategy for plain file downloads: the cache path is the save path itself, the temp file is the
 * save path plus ".dat", and finishing moves that temp file onto the save path.
 */
package download.strategy;

import cn.zenrevik.unkeep.service.downloader.DownloadCache;
import download.DownloadTask;

public class FileDownloadStrategy implements DownloadStrategy {

	public static String withDatExtension(String savePath) {
		return savePath + ".dat";
	}

	@Override
	public String getCachePath(DownloadTask task) {
		return task.savePath;
	}

	@Override
	public String getTempPath(DownloadTask task) {
		return withDatExtension(task.savePath);
	}

	@Override
	public boolean finishDownload(DownloadTask task) {
		return DownloadCache.moveTempFile2SavePath(task.tempPath, task.savePath);
	}
}
