/*
 * Declares the entry point of an image load and the Builder that collects one load's model,
 * options, bitmap flag and listener, then hands them to Glide. Settings are read only when an into
 * method runs, so load, apply, placeholder, asBitmap and listener calls must come before it.
 * into(ImageView) lets Glide put the picture in the view. into(ImageLoadListener) always decodes a
 * Bitmap and passes it, bare or as a BitmapDrawable, to the listener. withListener adapts the
 * optional ImageRequestListener onto Glide's RequestListener on both paths.
 */
package imagerequest;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;

import cn.zenrevik.base.imageloader.glide.KwRequestOptions;
import imagetarget.ImageDataSource;

/**
 * Starts image loads: load(model) with a URL, file path, resource id, bitmap, drawable or
 * ImageSource, then options, an optional listener, and the view or listener to give it to.
 */
public interface ImageRequest {
    Builder load(Object model);

    /** One image load being set up, on Glide. */
    class Builder {
        private final RequestManager manager;
        private final Context context;
        /**
         * Set only by the constructor taking a ready RequestBuilder; that constructor leaves
         * manager and context null, so only into(ImageView) without asBitmap can load with it.
         */
        private RequestBuilder<Drawable> request;
        private Object model;
        private boolean bitmap;
        /**
         * Starts empty and accumulates: each apply or placeholder call adds to it, and a later
         * setting replaces an earlier one of the same kind.
         */
        private RequestOptions options = new RequestOptions();
        private ImageRequestListener<?> listener;

        public Builder(RequestBuilder<Drawable> request) {
            this(null, null);
            this.request = request;
        }

        public Builder(RequestManager manager, Context context) {
            this.manager = manager;
            this.context = context;
        }

        public Builder load(Object model) {
            // An ImageSource is unwrapped to its URL string so Glide gets a model it can load.
            this.model = model instanceof ImageSource ? ((ImageSource) model).getUrl() : model;
            return this;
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

        /** The picture is given to listeners as a Bitmap. */
        public Builder asBitmap() {
            bitmap = true;
            return this;
        }

        public Builder apply(KwRequestOptions options) {
            if (options != null) {
                // The merged result is kept so options from several apply calls stack; a null
                // argument leaves the options as they were.
                this.options = this.options.apply(options.toGlideOptions());
            }
            return this;
        }

        public Builder options(KwRequestOptions options) {
            return apply(options);
        }

        public Builder placeholder(Drawable placeholder) {
            options = options.placeholder(placeholder);
            return this;
        }

        public Builder placeholder(int resId) {
            options = options.placeholder(resId);
            return this;
        }

        /** The listener's target argument is null: the loader keeps its target to itself. */
        public Builder listener(ImageRequestListener<?> listener) {
            this.listener = listener;
            return this;
        }

        /** Loads the picture into the listener, as into(listener) does. */
        public <R> void listener(ImageLoadListener<R> target) {
            into(target);
        }

        public void into(ImageView view) {
            if (view == null) {
                return;
            }
            if (bitmap && manager != null) {
                withListener(manager.asBitmap().load(model).apply(options)).into(view);
            } else {
                // A prebuilt request wins over the manager; with neither, the call does nothing.
                RequestBuilder<Drawable> drawables = request != null ? request : manager != null ? manager.load(model) : null;
                if (drawables != null) {
                    withListener(drawables.apply(options)).into(view);
                }
            }
        }

        public void intoView(ImageView view) {
            into(view);
        }

        public void display(ImageView view) {
            into(view);
        }

        /**
         * Loads the picture and hands it to the target: a Bitmap after asBitmap(), else a
         * BitmapDrawable. A failed load calls onLoadFailed with the error placeholder.
         */
        @SuppressWarnings({"unchecked", "rawtypes"})
        public <R> void into(final ImageLoadListener<R> target) {
            // Without a manager nothing loads and the target is never called.
            if (target == null || manager == null) {
                return;
            }
            // These resources give the BitmapDrawable its density; without a context the system
            // resources are used.
            final Resources resources = context != null ? context.getResources() : Resources.getSystem();
            // The load is always decoded as a Bitmap; the asBitmap flag only decides whether the
            // listener gets it bare or wrapped.
            withListener(manager.asBitmap().load(model).apply(options)).into(new CustomTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    Object image = bitmap ? resource : new BitmapDrawable(resources, resource);
                    // ImageDataSource has Transition's single method, so a lambda forwarding to
                    // Glide's transition lets the listener play it; the source is null when Glide
                    // gives no transition.
                    ImageDataSource dataSource = transition == null ? null
                            : (ImageDataSource) (current, adapter) -> ((Transition) transition).transition(current, adapter);
                    ((ImageLoadListener) target).onResourceReady(image, dataSource);
                }

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    target.onLoadFailed(errorDrawable);
                }

                // Nothing is passed on when Glide clears the load.
                @Override
                public void onLoadCleared(Drawable placeholder) {
                }
            });
        }

        public <R> void intoTarget(ImageLoadListener<R> target) {
            into(target);
        }

        public <R> void intoListener(ImageLoadListener<R> target) {
            into(target);
        }

        @SuppressWarnings({"unchecked", "rawtypes"})
        private <T> RequestBuilder<T> withListener(RequestBuilder<T> request) {
            // Read once here, so a listener set after the load starts has no effect on it. The
            // target argument is null because Glide's target is not an ImageLoadListener.
            // Returning true tells Glide to skip setting its target.
            final ImageRequestListener l = listener;
            if (l == null) {
                return request;
            }
            return request.listener(new RequestListener<T>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<T> target, boolean isFirstResource) {
                    return l.onLoadFailed(e, model, null, isFirstResource);
                }

                @Override
                public boolean onResourceReady(T resource, Object model, Target<T> target, DataSource dataSource,
                                               boolean isFirstResource) {
                    return l.onResourceReady(resource, model, null, dataSource, isFirstResource);
                }
            });
        }
    }
}
