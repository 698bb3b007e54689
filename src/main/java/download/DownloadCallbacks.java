package download;

import java.io.IOException;

import cn.zenrevik.base.http.HttpResult;
import http.HttpTask;
import net.jalvovia.DownloadTask;
import network.DownloadListener2;
import network.HttpCall;
import network.HttpResponse;

/**
 * The default behaviour of the optional DownloadListener2 calls, for listeners that implement a
 * call only to keep its default: nothing is done, callbacks stay enabled, nothing is paused or
 * cancelled.
 */
public final class DownloadCallbacks {

    private DownloadCallbacks() {
    }

    /**
     * isCallbackEnabled and isEnabled both return true, so a listener that defers to them keeps
     * receiving events.
     */
    public static boolean isCallbackEnabled(DownloadListener2 listener) {
        return true;
    }

    public static boolean isEnabled(DownloadListener2 listener) {
        return true;
    }

    /**
     * isPaused and isCanceled both return false, so a listener that defers to them never halts a
     * download by itself.
     */
    public static boolean isPaused(DownloadListener2 listener) {
        return false;
    }

    public static boolean isCanceled(DownloadListener2 listener) {
        return false;
    }

    /**
     * The three response hooks and the three failure hooks below do nothing, whatever call,
     * response or exception they are given.
     */
    public static void onResponse(DownloadListener2 listener, HttpCall call, HttpResponse response) {
    }

    public static void onResponseReceived(DownloadListener2 listener, HttpCall call, HttpResponse response) {
    }

    public static void onCallResponse(DownloadListener2 listener, HttpCall call, HttpResponse response) {
    }

    public static void onFailure(DownloadListener2 listener, HttpCall call, IOException e) {
    }

    public static void onRequestFailed(DownloadListener2 listener, HttpCall call, IOException e) {
    }

    public static void onCallFailure(DownloadListener2 listener, HttpCall call, IOException e) {
    }

    public static void onPrepare(DownloadListener2 listener, HttpTask task) {
    }

    public static void onDownloadStarted(DownloadListener2 listener, DownloadTask task) {
    }

    public static void onBegin(DownloadListener2 listener, DownloadTask task) {
    }

    public static void onHttpCancelled(DownloadListener2 listener, DownloadTask task) {
    }

    /**
     * The progress hooks differ in argument order: onDownloadResumed takes total before current,
     * while onByteProgress, onProgress and onHttpProgress take the received or current count
     * first. A listener that forwards here must keep each hook's own order.
     */
    public static void onByteProgress(DownloadListener2 listener, HttpTask task, long received, long total) {
    }

    public static void onDownloadResumed(DownloadListener2 listener, DownloadTask task, long total, long current) {
    }

    public static void onProgress(DownloadListener2 listener, DownloadTask task, long current, long total) {
    }

    public static void onHttpProgress(DownloadListener2 listener, DownloadTask task, long current, long total) {
    }

    /**
     * The three end hooks ignore the HttpResult, so a failed result and a successful one are
     * treated the same here.
     */
    public static void onDownloadEnded(DownloadListener2 listener, DownloadTask task, HttpResult result) {
    }

    public static void onStopped(DownloadListener2 listener, DownloadTask task, HttpResult result) {
    }

    public static void onHttpComplete(DownloadListener2 listener, DownloadTask task, HttpResult result) {
    }
}
