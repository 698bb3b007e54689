package fileupload;

import java.util.Map;

import okhttp3.OkHttpClient;

/**
 * One file to upload: the file, the values sent with it, and the callback. The client is the one
 * the upload goes through; the upload service's own when null.
 */
public class UploadRequest {
    public String filePath;
    public Map<String, String> params;
    public boolean isDebug;
    public OkHttpClient client;
    public UploadCallback callback;
}
