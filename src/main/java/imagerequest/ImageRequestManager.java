package imagerequest;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.RequestManager;

/**
 * Image loads bound to one context's lifecycle, on Glide. Each load call starts a new request;
 * the context, when known, gives the resources of loaded pictures handed to listeners.
 */
public class ImageRequestManager implements ImageRequest {
    private final RequestManager glide;
    private final Context context;

    public ImageRequestManager(RequestManager glide) {
        this(glide, null);
    }

    public ImageRequestManager(RequestManager glide, Context context) {
        this.glide = glide;
        this.context = context;
    }

    private Builder newRequest() {
        return new Builder(glide, context);
    }

    @Override
    public Builder load(Object model) {
        return newRequest().load(model);
    }

    public Builder loadUrl(String url) {
        return load(url);
    }

    public Builder loadResource(int resId) {
        return load(resId);
    }

    public Builder loadDrawable(Drawable drawable) {
        return load(drawable);
    }

    public Builder loadBitmap(Bitmap bitmap) {
        return load(bitmap);
    }

    /** A request that gives a Bitmap (the picture is loaded once load sets it). */
    public Builder asBitmap() {
        return newRequest().asBitmap();
    }

    /** A request that shows only this placeholder until a picture is loaded. */
    public Builder placeholder(Drawable placeholder) {
        return newRequest().placeholder(placeholder);
    }

    public Builder placeholder(int resId) {
        return newRequest().placeholder(resId);
    }
}
