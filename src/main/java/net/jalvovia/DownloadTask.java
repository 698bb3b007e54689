package net.jalvovia;

/**
 * A running HTTP transfer as the listeners that take it by this name see it; every
 * {@link http.HttpTask} is one.
 */
public interface DownloadTask {
    boolean isCancelled();
}
