package imagetarget;

import android.graphics.drawable.Drawable;

/**
 * Receives a loaded image instead of a view; a listener overrides the one callback name it uses
 * (see imagerequest.ImageLoadListener). A subclass may call super.onLoadFailed.
 */
public abstract class ImageLoadListener<T> implements imagerequest.ImageLoadListener<T> {

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
    }
}
