package imageoptions;

import android.content.Context;

import cn.zenrevik.base.imageloader.glide.KwRequestOptions;
import imageloader.ImageLoader;

/** Short names for the image loader's option factories and loaders (see ImageLoader). */
public final class ImageHelper {

    private ImageHelper() {
    }

    public static KwRequestOptions newOptions() {
        return ImageLoader.newOptions();
    }

    /** Options with the given cache mode (see KwRequestOptions.setCacheMode). */
    public static KwRequestOptions newOptionsWith(int cacheMode) {
        return ImageLoader.options(cacheMode);
    }

    public static ImageLoader with(Context context) {
        return ImageLoader.with(context);
    }
}
