package tasks;

/**
 * A download as DownloadCore drives it. DownloadCore keeps the file format as the server's format
 * code (see DownloadCache.getFileFormat), while the strategies read the inherited file extension.
 */
public class DownloadTask extends download.DownloadTask {
    public int fileFormat;
}
