package task;

import cn.zenrevik.changtingkit.core.play.download.DownloadType;
import cn.zenrevik.mod.download.DownloadDelegate;
import cn.zenrevik.mod.download.DownloadState;

/**
 * One chapter download of an audiobook, as DownloadTaskManager queues it and keeps it in its store.
 */
public class DownloadTask {
    /** Row id in the download store. */
    public long dbId;
    public long bookId;
    public long chapterId;
    /** Id the downloader gave the running download. */
    public int downloadId;
    public DownloadState state = DownloadState.Waiting;
    /** 0 to 1. */
    public float progress;
    public DownloadType downloadType = DownloadType.Download;
    public long timestamp;
    public String downLinkInfo;
    public String playLinkInfo;
    public String savePath;
    public int totalLength;
    /** Outcome of the last finished download; null before one ends. */
    public DownloadDelegate.ErrorCode errorCode;
}
