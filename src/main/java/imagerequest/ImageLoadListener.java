package imagerequest;

import imagetarget.ImageDataSource;

import android.graphics.drawable.Drawable;

/**
 * Receives a loaded image instead of a view. The loaded image goes to onResourceReady, which by
 * default hands it on through onLoaded and onLoadSuccess to onImageLoaded, so a listener
 * overrides whichever of these names it uses. onLoadFailed gets the error placeholder, if any.
 */
public interface ImageLoadListener<T> {

    default void onResourceReady(T resource, ImageDataSource<? super T> dataSource) {
        onLoaded(resource, dataSource);
    }

    default void onLoaded(T resource, ImageDataSource<? super T> dataSource) {
        onLoadSuccess(resource, dataSource);
    }

    default void onLoadSuccess(T resource, ImageDataSource<? super T> dataSource) {
        onImageLoaded(resource, dataSource);
    }

    default void onImageLoaded(T resource, ImageDataSource<? super T> dataSource) {
    }

    default void onLoadFailed(Drawable errorDrawable) {
    }
}
