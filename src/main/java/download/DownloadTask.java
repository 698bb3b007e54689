package download;

import android.os.Handler;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.MusicQuality;
import cn.zenrevik.service.DownloadProxy;
import cn.zenrevik.service.remote.downloader.AIDLDownloadDelegate;
import download.strategy.DownloadStrategy;
import encrypt.EncryptInfo;

/**
 * One download of the download service, as the strategies see it: what is fetched (a song or a
 * url), where its temp and saved files go, and whom to tell.
 */
public class DownloadTask {
    public int taskId;
    public Music music;
    public String url;
    public DownloadProxy.DownType downType;
    public MusicQuality quality;
    public boolean tryPlay;
    /** Kept as a try-listen cache ("try_cache_" names). */
    public boolean tryCache;
    public int bitrate;
    /** The file extension the strategies name files with ("mp3", "flac"...). */
    public String fileFormat = "";
    public String tempPath;
    public String finalPath;
    public String savePath;
    public String eKey;
    public EncryptInfo encryptInfo;
    public DownloadStrategy strategy;
    /** Told of start, progress and finish; on handler when one is set. */
    public AIDLDownloadDelegate delegate;
    public Handler handler;
    /** While a downloader works on the task. */
    public boolean active;
    /** Once start was reported. */
    public boolean started;

    /** The song's source type, 0 for url downloads. */
    public int getSourceType() {
        return music == null ? 0 : music.getMusicType();
    }
}
