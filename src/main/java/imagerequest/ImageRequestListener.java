package imagerequest;

import com.bumptech.glide.load.DataSource;

/**
 * Told how one image load ended. Returning true means the listener has shown the image (or the
 * failure) itself, so the loader does not put it into its view.
 */
public interface ImageRequestListener<R> {
    boolean onLoadFailed(Exception e, Object model, ImageLoadListener<R> target, boolean isFirstResource);

    boolean onResourceReady(R resource, Object model, ImageLoadListener<R> target, DataSource dataSource,
                            boolean isFirstResource);
}
