package cn.zenrevik.mod.download;

/**
 * Where a download task stands, for song downloads and chapter downloads alike.
 */
public enum DownloadState {
    Waiting,
    Preparing,
    Downloading,
    Paused,
    Failed,
    Finished
}
