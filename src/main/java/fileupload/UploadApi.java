package fileupload;

/**
 * Uploads files to the app's log server, signed with the app key.
 */
public interface UploadApi {
    void setAppKey(String appKey);

    void setSignature(String signature);

    /** Sends the request's file off the calling thread; its callback hears the outcome. */
    void upload(UploadRequest request);
}
