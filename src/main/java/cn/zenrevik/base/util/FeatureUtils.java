package cn.zenrevik.base.util;

/**
 * Optional features of the settings pages.
 */
public class FeatureUtils {

    /** Uploading the app's logs from the feedback page; the plain build leaves it out. */
    public static boolean isLogUploadEnabled() {
        return false;
    }
}
