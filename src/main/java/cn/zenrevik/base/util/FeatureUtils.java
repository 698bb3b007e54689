package cn.zenrevik.base.util;

/**
 * Optional features of the settings pages.
 */
public class FeatureUtils {

    private static boolean logUpload;

    /** Uploading the app's logs from the feedback page; off until the about page's hidden entry. */
    public static boolean isLogUploadEnabled() {
        return logUpload;
    }

    public static void enableLogUpload() {
        logUpload = true;
    }
}
