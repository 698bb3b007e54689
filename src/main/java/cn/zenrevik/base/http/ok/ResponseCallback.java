/*
 * Turns one OkHttp asynchronous call into listener reports, carried by HttpResult objects filled
 * from the response and from the call's RequestTag. OkHttp calls onFailure or onResponse.
 * onResponse goes through handleResponse, which either reads the body into memory or, when the tag
 * names a save path, streams it into that file through writeFile. Every report passes through
 * sendProgress, which posts it to the handler when one was given. The volatile canceled flag may
 * be set from another thread and is checked after the in-memory read and before each file write.
 */
package cn.zenrevik.base.http.ok;

import android.os.Handler;
import android.os.SystemClock;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import cn.zenrevik.base.http.HttpResult;
import http.HttpTask;
import http.RequestTagsKt;
import network.DownloadListener2;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Receives one asynchronous call and reports it to the listener on the session's handler (or on
 * the calling thread without one). A call whose tag names a save path is written to that file from
 * its start position, with start, progress and finish reports; any other call is read whole and
 * reported as finished. Failures report code -3 when cancelled, -6 for a file error, 1002 for a
 * network error, else the HTTP status.
 */
public class ResponseCallback implements Callback {
    /**
     * Each progress report carries at most this many bytes, one read's worth.
     */
    private static final int BUFFER_SIZE = 16 * 1024;

    private final HttpTask session;
    private final Handler handler;
    private final DownloadListener2 listener;
    /**
     * Volatile so that a cancel set on the caller's thread is seen by the thread reading the body.
     */
    private volatile boolean canceled = false;

    public ResponseCallback(HttpTask session, Handler handler, DownloadListener2 listener) {
        this.session = session;
        this.handler = handler;
        this.listener = listener;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void setCanceled(boolean canceled) {
        this.canceled = canceled;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        HttpResult result = new HttpResult();
        result.url = call.request().url().toString();
        // Cancellation, through either this callback's flag or OkHttp's own, reports -3; every
        // other transport failure reports 1002, the status NetworkInterceptor also uses.
        result.code = canceled || call.isCanceled() ? -3 : 1002;
        result.message = "asyncCall failure " + e;
        // With no response, the tag comes from the request, so timing and connection fields still
        // describe the failed call.
        fillTiming(result, RequestTagsKt.requestTag(call.request()));
        sendNotify(NotifyType.NOTIFY_FAILED, result);
    }

    @Override
    public void onResponse(Call call, Response response) {
        handleResponse(call, response);
    }

    /** Reports response; call may be null for a response made up after a failure. */
    public void handleResponse(Call call, Response response) {
        // The tag and URL come from response.request(), the last request sent, which differs from
        // call.request() after a follow-up.
        RequestTag tag = RequestTagsKt.requestTag(response.request());
        HttpResult result = new HttpResult();
        result.url = response.request().url().toString();
        result.code = response.code();
        // statusCode keeps the HTTP status even when fail later overwrites code with -3, -6 or
        // 1002.
        result.statusCode = response.code();
        result.setOk(response.isSuccessful());
        result.message = response.message();
        result.requestTag = tag == null ? null : tag.toString();
        // A prior response means OkHttp followed up the request, for example a redirect, so url302
        // records the final URL the body came from.
        if (response.priorResponse() != null) {
            result.url302 = result.url;
        }
        fillTiming(result, tag);
        ResponseBody body = response.body();
        try {
            // A non-2xx status or a missing body is reported as failed with the HTTP status as
            // code, and nothing is read.
            if (!response.isSuccessful() || body == null) {
                result.setOk(false);
                result.errorMessage = response.message();
                sendNotify(NotifyType.NOTIFY_FAILED, result);
                return;
            }
            result.contentType = body.contentType() == null ? null : body.contentType().toString();
            String savePath = tag == null ? null : tag.savePath();
            // A null or empty save path means the body is read whole into result.data; readTime is
            // just the time spent in bytes(), never below 0.
            if (savePath == null || savePath.isEmpty()) {
                long start = SystemClock.elapsedRealtime();
                result.data = body.bytes();
                result.readTime = Math.max(0, SystemClock.elapsedRealtime() - start);
                // A cancel during the read discards the data and reports -3 instead of finishing.
                if (canceled) {
                    fail(result, -3, "canceled");
                    return;
                }
                sendNotify(NotifyType.NOTIFY_FINISH, result);
            } else {
                // A non-empty savePath implies the tag was non-null, so tag.startPos() is
                // reachable. Only a 206 partial response resumes at startPos; any other success
                // rewrites the file from byte 0.
                writeFile(body, savePath, response.code() == 206 ? tag.startPos() : 0, result);
            }
        } catch (IOException e) {
            // Reached by read errors from bytes() or from the stream in writeFile; open and write
            // errors are reported by writeFile itself with -6. call is null-checked because
            // handleResponse may be given a response made up after a failure.
            fail(result, canceled || (call != null && call.isCanceled()) ? -3 : 1002, "read response " + e);
        } finally {
            // Closes the response on every path, including after a failure report.
            response.close();
        }
    }

    private void writeFile(ResponseBody body, String savePath, int startPos, HttpResult result) throws IOException {
        long length = body.contentLength();
        // Expected file size: startPos 1000 and a content length of 5000 give 6000; an unknown
        // length (-1) reports a total of -1.
        int total = length < 0 ? -1 : (int) (startPos + length);
        RandomAccessFile file = null;
        try {
            File target = new File(savePath);
            File parent = target.getParentFile();
            if (parent != null && !parent.exists()) {
                // Missing parent folders are created; if that fails, opening the file fails below
                // and is reported as -6.
                parent.mkdirs();
            }
            file = new RandomAccessFile(target, "rw");
            // Sets the file to exactly startPos bytes, dropping anything past the resume point,
            // then writing starts there.
            file.setLength(startPos);
            file.seek(startPos);
        } catch (IOException e) {
            // An open or resize failure reports -6, closes the file if it was opened, and writes
            // nothing.
            fail(result, -6, "open " + savePath + " " + e);
            if (file != null) {
                try {
                    file.close();
                } catch (IOException ignored) {
                }
            }
            return;
        }
        // In the start report, current and start both equal startPos, so a listener sees how much
        // was already on disk.
        sendProgress(NotifyType.NOTIFY_START, total, startPos, null, startPos, result);
        int current = startPos;
        byte[] buffer = new byte[BUFFER_SIZE];
        try (InputStream in = body.byteStream()) {
            int read;
            while ((read = in.read(buffer)) != -1) {
                // Checked after each read and before that data is written, so a chunk read after a
                // cancel is dropped; the finally below closes the file and no finish is sent.
                if (canceled) {
                    fail(result, -3, "canceled");
                    return;
                }
                try {
                    file.write(buffer, 0, read);
                } catch (IOException e) {
                    fail(result, -6, "write " + savePath + " " + e);
                    return;
                }
                // The data is copied because buffer is reused by the next read, while a posted
                // report may run later on the handler's thread. Example: current 1000 and a read
                // of 16384 report current 17384 with start 1000.
                byte[] chunk = new byte[read];
                System.arraycopy(buffer, 0, chunk, 0, read);
                sendProgress(NotifyType.NOTIFY_PROGRESS, total, current + read, chunk, current, result);
                current += read;
            }
        } finally {
            file.close();
        }
        // Reached only when the stream ends normally; every early return has already sent a
        // failure.
        sendNotify(NotifyType.NOTIFY_FINISH, result);
    }

    private void fail(HttpResult result, int code, String message) {
        // Overwrites the code and message taken from the response, but leaves statusCode as it
        // was.
        result.code = code;
        result.setOk(false);
        result.message = message;
        result.errorMessage = message;
        sendNotify(NotifyType.NOTIFY_FAILED, result);
    }

    private static void fillTiming(HttpResult result, RequestTag tag) {
        if (tag == null) {
            return;
        }
        // totalTime counts from startTime and waitTime from beginTime, both through normalizeLong;
        // the connection fields are the ones InstallHelper recorded, empty or null when it did not
        // record any.
        result.startTime = tag.startTime();
        result.totalTime = RequestTagKt.normalizeLong(tag.startTime());
        result.waitTime = RequestTagKt.normalizeLong(tag.beginTime());
        result.proxyType = tag.proxyType();
        result.address = tag.address();
        result.connectionInfo = tag.connectionInfo();
        result.retryFlag = tag.isRetried() ? 1 : 0;
        result.extraInfo = tag.extraInfo();
    }

    /** Passes result to the listener call that type names. */
    public void sendNotify(NotifyType type, HttpResult result) {
        // Zero sizes and no data, since only the start and progress calls use them.
        sendProgress(type, 0, 0, null, 0, result);
    }

    private void sendProgress(NotifyType type, int total, int current, byte[] data, int start, HttpResult result) {
        // Without a listener nothing is reported, though the body is still read or written.
        if (listener == null) {
            return;
        }
        Runnable r = () -> {
            switch (type) {
                case NOTIFY_STATUS:
                    listener.onStatus(session, result);
                    break;
                case NOTIFY_START:
                    listener.onStart(session, total, result);
                    break;
                case NOTIFY_PROGRESS:
                    listener.onProgress(session, total, current, data, start);
                    break;
                case NOTIFY_FINISH:
                    listener.onFinish(session, result);
                    break;
                case NOTIFY_FAILED:
                default:
                    listener.onFailed(session, result);
                    break;
            }
        };
        // With a handler, the listener runs on the handler's thread in post order; without one, it
        // runs on the calling thread, which for onResponse and onFailure is OkHttp's callback
        // thread.
        if (handler != null) {
            handler.post(r);
        } else {
            r.run();
        }
    }
}
