package app.player;

/**
 * Extends SeekListener with a progress report carrying size, done flag, percent and message.
 */
public interface DownloadProgressListener extends SeekListener {
    void onDownloadProgress(long size, boolean done, int progress, String message);
}
