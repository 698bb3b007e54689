/*
 * upload checks the file first, reporting a missing one at once on the calling thread. It then
 * builds the form with fixed fields, the caller's values and finally the file. The request is
 * queued on an OkHttp client, and the outcome reaches the callback from OkHttp's callback thread.
 * The stored app key and signature are shared by every later upload. ProgressBody streams the file
 * in chunks and reports the running byte count while the body is written.
 */
package fileupload;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import cn.zenrevik.base.util.UrlConfig;
import logging.Logger;
import network.NetworkClient;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * Uploads a file as a multipart POST to the server's /api/log/upload, with the request's values,
 * the app key, the signature and the debug flag as form fields, reporting the bytes sent.
 */
public class UploadService implements UploadApi {

    private static final String TAG = "UploadService";
    /**
     * Content type of the file part.
     */
    private static final MediaType OCTET = MediaType.parse("application/octet-stream");

    /**
     * Start empty, and the setters turn null into empty, so the form fields always get a value.
     */
    private String appKey = "";
    private String signature = "";

    @Override
    public void setAppKey(String appKey) {
        this.appKey = appKey == null ? "" : appKey;
    }

    @Override
    public void setSignature(String signature) {
        this.signature = signature == null ? "" : signature;
    }

    @Override
    public void upload(final UploadRequest request) {
        final UploadCallback callback = request.callback;
        final File file = request.filePath == null ? null : new File(request.filePath);
        // A null path, a missing file or a directory fails before any request is built.
        if (file == null || !file.isFile()) {
            Logger.warn(TAG, "no file to upload: " + request.filePath);
            if (callback != null) {
                callback.onFailure(request.filePath);
            }
            return;
        }
        // The fixed fields go in first, then the caller's values, with the file last.
        MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("appKey", appKey)
                .addFormDataPart("signature", signature)
                .addFormDataPart("debug", String.valueOf(request.isDebug));
        if (request.params != null) {
            for (Map.Entry<String, String> entry : request.params.entrySet()) {
                // Entries with a null key or null value are skipped rather than added.
                if (entry.getKey() != null && entry.getValue() != null) {
                    form.addFormDataPart(entry.getKey(), entry.getValue());
                }
            }
        }
        // The file part is streamed by ProgressBody, so progress is reported while OkHttp writes
        // the body.
        form.addFormDataPart("file", file.getName(), new ProgressBody(file, callback));
        // The request's own client is used when set, otherwise NetworkClient's. enqueue returns at
        // once and the outcome arrives on a background thread.
        Request httpRequest = new Request.Builder().url(UrlConfig.url("/api/log/upload")).post(form.build()).build();
        (request.client != null ? request.client : NetworkClient.instance().getClient())
                .newCall(httpRequest).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // A transport failure, such as no connection or a timeout, becomes
                        // onFailure with the file path.
                        Logger.warn(TAG, "upload failed: " + e);
                        if (callback != null) {
                            callback.onFailure(request.filePath);
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // try-with-resources closes the body on every path. The body is read in
                        // full even when there is no callback.
                        try (ResponseBody body = response.body()) {
                            String text = body == null ? "" : body.string();
                            if (callback == null) {
                                return;
                            }
                            // Only a 2xx answer counts as success; any other status reports
                            // onFailure, and the server's text is dropped.
                            if (response.isSuccessful()) {
                                callback.onSuccess(request.filePath, response.code(), text);
                            } else {
                                callback.onFailure(request.filePath);
                            }
                        }
                    }
                });
    }

    /** The file's bytes, reporting how many were written. */
    private static final class ProgressBody extends RequestBody {
        private final File file;
        private final UploadCallback callback;

        ProgressBody(File file, UploadCallback callback) {
            this.file = file;
            this.callback = callback;
        }

        @Override
        public MediaType contentType() {
            return OCTET;
        }

        @Override
        public long contentLength() {
            // The declared length is the file's size, which is also the total given to onProgress.
            return file.length();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            long total = contentLength();
            long written = 0;
            try (Source source = Okio.source(file)) {
                Buffer buffer = new Buffer();
                long read;
                // Each pass reads up to 8192 bytes and reports the running count after writing
                // them. A 20000-byte file read in full chunks reports 8192, 16384, then 20000 out
                // of 20000.
                while ((read = source.read(buffer, 8192)) != -1) {
                    sink.write(buffer, read);
                    written += read;
                    if (callback != null) {
                        callback.onProgress(written, total);
                    }
                }
            }
        }
    }
}
