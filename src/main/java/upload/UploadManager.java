package upload;

/**
 * App-wide state of the log upload, so that only one upload runs at a time.
 */
public final class UploadManager {
    public static final UploadManager instance = new UploadManager();

    private volatile boolean uploading;

    private UploadManager() {
    }

    public boolean isUploading() {
        return uploading;
    }

    public void setUploading(boolean uploading) {
        this.uploading = uploading;
    }
}
