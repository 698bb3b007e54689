package network;

import cn.zenrevik.base.http.HttpResult;
import http.HttpTask;

/**
 * Listener of an asynchronous HTTP transfer; each call has an empty default, so a listener
 * overrides what it needs.
 */
public interface DownloadListener2 {
    default void onStatus(HttpTask task, HttpResult result) {
    }

    default void onStart(HttpTask task, int totalSize, HttpResult result) {
    }

    /** data holds the bytes just received from offset start, currentSize of totalSize so far. */
    default void onProgress(HttpTask task, int totalSize, int currentSize, byte[] data, int start) {
    }

    /** Upload progress of a request body. */
    default void onProgress(HttpTask task, long total, long written) {
    }

    default void onFinish(HttpTask task, HttpResult result) {
    }

    default void onFailed(HttpTask task, HttpResult result) {
    }
}
