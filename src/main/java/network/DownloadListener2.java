package network;

import java.io.IOException;

import cn.zenrevik.base.http.HttpResult;
import http.HttpTask;
import net.jalvovia.DownloadTask;

/**
 * Listener of an asynchronous HTTP transfer; each call has an empty default, so a listener
 * overrides what it needs. The session reports through the first six calls (status, start, data,
 * byte progress, finish, failure); each of them also hands the event on to the other names that
 * listeners use for it (see DownloadCallbacks for the defaults that they call).
 */
public interface DownloadListener2 {
    default void onStatus(HttpTask task, HttpResult result) {
        onDownloadEnded(task, result);
        onStopped(task, result);
        onHttpComplete(task, result);
    }

    default void onStart(HttpTask task, int totalSize, HttpResult result) {
        onHttpStart(task, totalSize, result);
    }

    /** data holds the bytes just received from offset start, currentSize of totalSize so far. */
    default void onProgress(HttpTask task, int totalSize, int currentSize, byte[] data, int start) {
        onProgress((DownloadTask) task, totalSize, currentSize, data, start);
        onReceiveData(task, totalSize, currentSize, data, start);
        onHttpData(task, totalSize, currentSize, data, start);
    }

    /** Upload progress of a request body. */
    default void onProgress(HttpTask task, long total, long written) {
        onByteProgress(task, written, total);
        onDownloadResumed(task, total, written);
        onProgress((DownloadTask) task, written, total);
        onHttpProgress(task, written, total);
    }

    default void onFinish(HttpTask task, HttpResult result) {
        onDownloadSucceeded(task, result);
        onComplete(task, result);
        onHttpFinish(task, result);
        onResult(task, result);
    }

    default void onFailed(HttpTask task, HttpResult result) {
        onDownloadFinished(task, result);
        onFailed((DownloadTask) task, result);
        onHttpFailed(task, result);
        onResult(task, result);
    }

    /** Called before a request is sent. */
    default void onPrepare(HttpTask task) {
        onDownloadStarted(task);
        onBegin(task);
        onHttpCancelled(task);
    }

    default void onByteProgress(HttpTask task, long received, long total) {
    }

    default boolean isCallbackEnabled() {
        return true;
    }

    default boolean isEnabled() {
        return true;
    }

    default boolean isPaused() {
        return false;
    }

    default boolean isCanceled() {
        return false;
    }

    default void onResponse(HttpCall call, HttpResponse response) {
    }

    default void onFailure(HttpCall call, IOException e) {
    }

    default void onResponseReceived(HttpCall call, HttpResponse response) {
    }

    default void onRequestFailed(HttpCall call, IOException e) {
    }

    default void onCallResponse(HttpCall call, HttpResponse response) {
    }

    default void onCallFailure(HttpCall call, IOException e) {
    }

    default void onDownloadEnded(DownloadTask task, HttpResult result) {
    }

    default void onStopped(DownloadTask task, HttpResult result) {
    }

    default void onHttpComplete(DownloadTask task, HttpResult result) {
    }

    default void onDownloadAborted(DownloadTask task, int totalSize, HttpResult result) {
    }

    default void onError(DownloadTask task, int totalSize, HttpResult result) {
    }

    default void onHttpStart(DownloadTask task, int totalSize, HttpResult result) {
    }

    default void onProgress(DownloadTask task, int totalSize, int currentSize, byte[] data, int start) {
    }

    default void onReceiveData(DownloadTask task, int totalSize, int currentSize, byte[] data, int start) {
    }

    default void onHttpData(DownloadTask task, int totalSize, int currentSize, byte[] data, int start) {
    }

    default void onDownloadResumed(DownloadTask task, long total, long current) {
    }

    default void onProgress(DownloadTask task, long current, long total) {
    }

    default void onHttpProgress(DownloadTask task, long current, long total) {
    }

    default void onDownloadSucceeded(DownloadTask task, HttpResult result) {
    }

    default void onComplete(DownloadTask task, HttpResult result) {
    }

    default void onHttpFinish(DownloadTask task, HttpResult result) {
    }

    /** The outcome of a request, success or failure. */
    default void onResult(DownloadTask task, HttpResult result) {
    }

    default void onDownloadFinished(DownloadTask task, HttpResult result) {
    }

    default void onFailed(DownloadTask task, HttpResult result) {
    }

    default void onHttpFailed(DownloadTask task, HttpResult result) {
    }

    default void onDownloadStarted(DownloadTask task) {
    }

    default void onBegin(DownloadTask task) {
    }

    default void onHttpCancelled(DownloadTask task) {
    }
}
