package source;

import download.strategy.DownloadStrategy;
import tasks.DownloadTask;

/** Downloads of one special source: where its finished file is and how it is fetched. */
public interface SourceHandler {

    boolean hasFinishedFile(DownloadTask task);

    void prepare(DownloadTask task);

    DownloadStrategy createStrategy(DownloadTask task);
}
