package app.upload;

/**
 * Controls the upload of a log file: whether one is waiting or running, and starting it.
 */
public interface PlaybackController {
    void setPending(boolean pending);

    boolean isUploading();

    /** Starts the upload when its conditions are met. */
    void tryUpload();
}
