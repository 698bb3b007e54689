package http;

/**
 * A running HTTP transfer, as its listener sees it.
 */
public interface HttpTask extends net.jalvovia.DownloadTask {
    @Override
    boolean isCancelled();
}
