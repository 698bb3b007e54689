/*
 * Contract for building per-type download paths and finishing completed downloads.
 */
package download.strategy;

import download.DownloadTask;

public interface DownloadStrategy {

    public String getCachePath(DownloadTask type);

    public String getTempPath(DownloadTask type);

    public boolean finishDownload(DownloadTask type);
}
