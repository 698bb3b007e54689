package imageloader;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import java.io.File;

import cn.zenrevik.base.imageloader.glide.KwRequestOptions;
import cn.zenrevik.base.thread.KwThreadPool;
import cn.zenrevik.base.util.ThreadUtils;
import imagerequest.ImageRequestManager;
import pref.AppContextHolder;

/**
 * The app's image loader, handing on to Glide. with(...) gives a loader bound to the lifecycle
 * of a context, fragment, activity or view, from which load(...).apply(options).into(target)
 * runs one request; the static option factories give fresh {@link KwRequestOptions}; the memory
 * and cache calls pass the system's memory signals to Glide.
 */
public class ImageLoader extends ImageRequestManager {

    private static final Options OPTIONS = new Options();

    private ImageLoader(RequestManager glide, Context context) {
        super(glide, context);
    }

    // ---- loaders ----

    public static ImageLoader with(Context context) {
        if (context instanceof Activity && ((Activity) context).isDestroyed()) {
            context = context.getApplicationContext();
        }
        return new ImageLoader(Glide.with(context), context);
    }

    public static ImageLoader with(Fragment fragment) {
        if (fragment.getContext() == null || fragment.getActivity() == null || fragment.getActivity().isDestroyed()) {
            Context context = fragment.getContext() != null ? fragment.getContext().getApplicationContext() : AppContextHolder.getContext();
            if (context != null) {
                return with(context);
            }
        }
        return new ImageLoader(Glide.with(fragment), fragment.getContext());
    }

    public static ImageLoader with(View view) {
        return new ImageLoader(Glide.with(view), view.getContext());
    }

    public static ImageLoader withContext(Context context) {
        return with(context);
    }

    public static ImageLoader withActivity(Activity activity) {
        return with(activity);
    }

    public static ImageLoader withFragment(Fragment fragment) {
        return with(fragment);
    }

    // ---- options ----

    /** Options of the app's usual kind: centre-cropped, fading in. */
    public static KwRequestOptions defaultOptions() {
        return new KwRequestOptions().applyDefault();
    }

    public static KwRequestOptions newOptions() {
        return new KwRequestOptions();
    }

    public static KwRequestOptions options() {
        return new KwRequestOptions();
    }

    public static KwRequestOptions builder() {
        return new KwRequestOptions();
    }

    public static KwRequestOptions newOptionsBuilder() {
        return new KwRequestOptions();
    }

    /** Options with the given cache mode (see KwRequestOptions.setCacheMode). */
    public static KwRequestOptions options(int cacheMode) {
        return new KwRequestOptions().setCacheMode(cacheMode);
    }

    public static KwRequestOptions newOptions(int cacheMode) {
        return options(cacheMode);
    }

    public static KwRequestOptions createOptions(int cacheMode) {
        return options(cacheMode);
    }

    public static KwRequestOptions withValue(int cacheMode) {
        return options(cacheMode);
    }

    /** The option factories as an object, for callers that keep one. */
    public static Options getInstance() {
        return OPTIONS;
    }

    // ---- memory and cache ----

    public static void onTrimMemory(Context context, int level) {
        Glide.get(context).trimMemory(level);
    }

    public static void trimMemory(Context context) {
        Glide.get(context).trimMemory(android.content.ComponentCallbacks2.TRIM_MEMORY_MODERATE);
    }

    public static void onLowMemory(Context context) {
        Glide.get(context).onLowMemory();
    }

    /** Drops the pictures held in memory; on the main thread, as Glide requires. */
    public static void clearMemory(final Context context) {
        ThreadUtils.runOnMainThread(() -> Glide.get(context).clearMemory());
    }

    /** Drops the pictures held in memory and deletes the disk cache (on a worker thread). */
    public static void clearCache(final Context context) {
        clearMemory(context);
        KwThreadPool.runInBackground(() -> Glide.get(context).clearDiskCache());
    }

    /** The bytes the disk cache takes. */
    public static long getCacheSize(Context context) {
        return sizeOf(Glide.getPhotoCacheDir(context));
    }

    /** Stops the loads that the activity has started; pictures that arrive later are dropped. */
    public static void pause(Activity activity) {
        if (activity != null && !activity.isDestroyed()) {
            Glide.with(activity).pauseRequests();
        }
    }

    /** Called as the activity is destroyed: its loads are stopped at once. */
    public static void release(Activity activity) {
        if (activity != null && !activity.isDestroyed()) {
            Glide.with(activity).pauseAllRequests();
        }
    }

    private static long sizeOf(File file) {
        if (file == null || !file.exists()) {
            return 0L;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0L;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    /** Each call gives fresh options. */
    public static final class Options {

        private Options() {
        }

        public KwRequestOptions options() {
            return new KwRequestOptions();
        }

        public KwRequestOptions defaultOptions() {
            return ImageLoader.defaultOptions();
        }

        public KwRequestOptions getDefaultOptions() {
            return ImageLoader.defaultOptions();
        }

        public KwRequestOptions createOptions() {
            return new KwRequestOptions();
        }

        public KwRequestOptions builder() {
            return new KwRequestOptions();
        }

        public KwRequestOptions requestBuilder() {
            return new KwRequestOptions();
        }

        public KwRequestOptions newRequest() {
            return new KwRequestOptions();
        }

        public KwRequestOptions optionsBuilder() {
            return new KwRequestOptions();
        }

        public KwRequestOptions getOptionsBuilder() {
            return new KwRequestOptions();
        }

        public KwRequestOptions placeholder(int resId) {
            return new KwRequestOptions().placeholder(resId);
        }

        public KwRequestOptions format(KwRequestOptions.DecodeFormat format) {
            return new KwRequestOptions().decodeFormat(format);
        }
    }
}
