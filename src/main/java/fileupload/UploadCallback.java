package fileupload;

/**
 * Told how an upload goes. A failure is reported through onFailure, which hands it on to
 * onFailed for listeners that use that name.
 */
public interface UploadCallback {
    void onProgress(long bytesWritten, long totalSize);

    /** The server took the file; result is its answer. */
    void onSuccess(String filePath, int resultCode, String result);

    default void onFailure(String filePath) {
        onFailed(filePath);
    }

    default void onFailed(String filePath) {
    }
}
