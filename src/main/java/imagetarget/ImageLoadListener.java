package imagetarget;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.Request;

/**
 * Receives a loaded image instead of a view; a listener overrides the one callback name it uses
 * (see imagerequest.ImageLoadListener). A subclass may call super.onLoadFailed.
 */
public abstract class ImageLoadListener<T> implements imagerequest.ImageLoadListener<T> {

    /** The load that feeds this listener; a listener sets null once its image has arrived. */
    private Request request;

    public void setRequest(Request request) {
        this.request = request;
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
    }
}
