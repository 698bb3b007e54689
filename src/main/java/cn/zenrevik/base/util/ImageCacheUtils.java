package cn.zenrevik.base.util;

import android.content.Context;

import com.bumptech.glide.Glide;

/**
 * The image cache of the pages.
 */
public final class ImageCacheUtils {

    private ImageCacheUtils() {
    }

    /** Frees the pictures kept in memory, as a page full of covers closes. */
    public static void release(Context context) {
        if (context != null) {
            Glide.get(context).clearMemory();
        }
    }
}
