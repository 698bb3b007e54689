package cn.zenrevik.base.util;

import android.text.TextUtils;

import java.io.File;

/**
 * Addresses of music videos.
 */
public final class VideoUrlUtils {

    private VideoUrlUtils() {
    }

    /**
     * The address a video plays from: its copy in dir when one is kept there (named by the hash of
     * its address), else the address itself.
     */
    public static String buildUrl(String url, String dir) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(dir)) {
            return url;
        }
        File copy = new File(dir, Integer.toHexString(url.hashCode()) + ".mp4");
        return copy.isFile() ? copy.getPath() : url;
    }
}
