/*
 * Names video files "<rid>_MP4.mp4", or "_MP4L" for qualities ranked above FLUENT, with temp files
 * under PathUtil.getDir(7) and cache paths under getDir(21); e.g. rid 42 with null quality gives
 * "42_MP4.mp4".
 */
package download.strategy;

import cn.zenrevik.base.bean.MusicQuality;
import cn.zenrevik.base.util.PathUtil;
import cn.zenrevik.unkeep.service.downloader.DownloadCache;
import download.DownloadTask;

public class VideoDownloadStrategy extends BaseDownloadStrategy {

	private String buildFileName(DownloadTask task) {
		return task.music.musicRid + "_" + getFormatSuffix(task.quality) + ".mp4";
	}

	private String getFormatSuffix(MusicQuality quality) {
		return quality != null && quality.ordinal() > MusicQuality.FLUENT.ordinal() ? "MP4L" : "MP4";
	}

	@Override
	public String getCachePath(DownloadTask task) {
		return PathUtil.getDir(21) + buildFileName(task);
	}

	@Override
	public String getTempPath(DownloadTask task) {
		return PathUtil.getDir(7) + buildFileName(task);
	}

	@Override
	public boolean finishDownload(DownloadTask task) {
		// Returns true without moving when the temp file already is the save file; tempPath must
		// be non-null.
		return task.tempPath.equals(task.savePath) || DownloadCache.moveTempFile2SavePath(task.tempPath, task.savePath);
	}
}
