/*
 * Collects image-loading settings in plain mutable fields and turns them into Glide RequestOptions
 * only when toGlideOptions is called. Many setters have aliases that forward to one primary
 * setter, and every setter returns this, so build, freeze and similar calls hand back the same
 * object. Nothing is checked when a value is set. Ranges and conflicts are resolved in
 * toGlideOptions, which skips any setting left at its default so that Glide's own behaviour
 * applies. Disabled options convert to an empty RequestOptions.
 */
package cn.zenrevik.base.imageloader.glide;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

import cn.zenrevik.kwmusiccarfxxxxxxx.R;

/**
 * How one image is loaded and shown: placeholder and error art, target size, crop, corners,
 * decode and re-encode formats, caching and animation. The setters return this so they chain;
 * several names stand for the same setting. {@link #toGlideOptions()} hands it to Glide.
 */
public class KwRequestOptions {

    /**
     * Each constant carries the Android Bitmap.CompressFormat that toGlideOptions passes to
     * encodeFormat.
     */
    public enum CompressFormat {
        PNG(Bitmap.CompressFormat.PNG),
        JPEG(Bitmap.CompressFormat.JPEG),
        WEBP(Bitmap.CompressFormat.WEBP);

        public final Bitmap.CompressFormat format;

        CompressFormat(Bitmap.CompressFormat format) {
            this.format = format;
        }
    }

    /**
     * Only PREFER_RGB_565 maps to Glide's RGB_565; any other value set here converts to
     * PREFER_ARGB_8888.
     */
    public enum DecodeFormat {
        PREFER_ARGB_8888,
        PREFER_RGB_565
    }

    /**
     * A resource id of 0 or less counts as unset, and placeholderDrawable, when set, takes
     * precedence over it.
     */
    private int placeholderRes;
    private Drawable placeholderDrawable;
    private int errorRes;
    private Drawable errorDrawable;
    /**
     * transform appends to this list and nothing clears it, so repeated calls add up.
     */
    private final List<Transformation<Bitmap>> transformations = new ArrayList<>();
    /**
     * CACHE_AUTOMATIC makes toGlideOptions leave the disk cache strategy untouched.
     */
    private int cacheMode = CACHE_AUTOMATIC;
    private Priority priority;
    /**
     * -1 means no override; the override is applied only when both sides are above 0.
     */
    private int width = -1;
    private int height = -1;
    private boolean centerCrop;
    private boolean circleCrop;
    private int cornerRadius;
    private CompressFormat compressFormat;
    private DecodeFormat decodeFormat;
    /**
     * -1 means no encode quality is set; values over 100 are lowered to 100 on conversion.
     */
    private int quality = -1;
    private boolean skipMemoryCache;
    /**
     * False overrides both skipMemoryCache and cacheMode.
     */
    private boolean cacheable = true;
    private boolean animate = true;
    /**
     * Applied only when it lies in the range 0 (exclusive) to 1; other values are dropped.
     */
    private float sizeMultiplier = 1f;
    private boolean enabled = true;

    public KwRequestOptions placeholder(int resId) {
        placeholderRes = resId;
        return this;
    }

    /** The app's cover placeholder. */
    public KwRequestOptions placeholder() {
        return placeholder(R.mipmap.songlist_cover_default);
    }

    public KwRequestOptions placeholderRes(int resId) {
        return placeholder(resId);
    }

    public KwRequestOptions setPlaceholder(int resId) {
        return placeholder(resId);
    }

    public KwRequestOptions placeholderDrawable(Drawable drawable) {
        placeholderDrawable = drawable;
        return this;
    }

    /**
     * Same as placeholderDrawable; a drawable set here takes precedence over any resource id.
     */
    public KwRequestOptions placeholder(Drawable drawable) {
        return placeholderDrawable(drawable);
    }

    public KwRequestOptions error(Drawable drawable) {
        errorDrawable = drawable;
        return this;
    }

    /**
     * Used only when no error drawable is set and the id is above 0.
     */
    public KwRequestOptions error(int resId) {
        errorRes = resId;
        return this;
    }

    public KwRequestOptions setError(int resId) {
        return error(resId);
    }

    public KwRequestOptions errorRes(int resId) {
        return error(resId);
    }

    public KwRequestOptions size(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public KwRequestOptions override(int width, int height) {
        return size(width, height);
    }

    public KwRequestOptions setSize(int width, int height) {
        return size(width, height);
    }

    /** Both sides the same; -1 keeps the size the target asks for. */
    public KwRequestOptions size(int size) {
        return size(size, size);
    }

    /** Both sides the same; -1 keeps the size the target asks for. */
    public KwRequestOptions override(int size) {
        return size(size, size);
    }

    public KwRequestOptions resize(int width, int height) {
        return size(width, height);
    }

    /** The target width alone; the size is overridden once a height is set too. */
    public KwRequestOptions setWidth(int width) {
        this.width = width;
        return this;
    }

    /** Scales the picture to fill its view, centre-cropped. */
    public KwRequestOptions setScaleEnabled(boolean enabled) {
        return crop(enabled);
    }

    public KwRequestOptions centerCrop() {
        centerCrop = true;
        return this;
    }

    /**
     * False undoes centerCrop, setScaleEnabled(true) or applyDefault, but leaves circleCrop as it
     * is.
     */
    public KwRequestOptions crop(boolean centerCrop) {
        this.centerCrop = centerCrop;
        return this;
    }

    /**
     * Circle crop replaces centre crop in toGlideOptions: with both set, only CircleCrop is added.
     */
    public KwRequestOptions circleCrop() {
        circleCrop = true;
        return this;
    }

    /**
     * A radius of 0 or less adds no corners; a positive radius adds RoundedCorners after every
     * other transformation.
     */
    public KwRequestOptions roundedCorners(int radius) {
        cornerRadius = radius;
        return this;
    }

    public KwRequestOptions roundCorner(int radius) {
        return roundedCorners(radius);
    }

    public KwRequestOptions setCornerRadius(int radius) {
        return roundedCorners(radius);
    }

    /**
     * Null clears the format, so Glide's own encoding choice applies.
     */
    public KwRequestOptions compressFormat(CompressFormat format) {
        compressFormat = format;
        return this;
    }

    public KwRequestOptions setCompressFormat(CompressFormat format) {
        return compressFormat(format);
    }

    public KwRequestOptions encodeFormat(CompressFormat format) {
        return compressFormat(format);
    }

    public KwRequestOptions format(CompressFormat format) {
        return compressFormat(format);
    }

    public KwRequestOptions compress(CompressFormat format) {
        return compressFormat(format);
    }

    public KwRequestOptions decodeFormat(DecodeFormat format) {
        decodeFormat = format;
        return this;
    }

    public KwRequestOptions setDecodeFormat(DecodeFormat format) {
        return decodeFormat(format);
    }

    public KwRequestOptions decode(DecodeFormat format) {
        return decodeFormat(format);
    }

    public KwRequestOptions format(DecodeFormat format) {
        return decodeFormat(format);
    }

    /** Re-encode quality 0 to 100. */
    public KwRequestOptions quality(int quality) {
        this.quality = quality;
        return this;
    }

    public KwRequestOptions setQuality(int quality) {
        return quality(quality);
    }

    public KwRequestOptions encodeQuality(int quality) {
        return quality(quality);
    }

    /**
     * Only the memory cache is skipped; the disk cache still follows cacheMode.
     */
    public KwRequestOptions skipMemoryCache(boolean skip) {
        skipMemoryCache = skip;
        return this;
    }

    public KwRequestOptions setSkipMemoryCache(boolean skip) {
        return skipMemoryCache(skip);
    }

    /** False keeps the image out of both the memory and the disk cache. */
    public KwRequestOptions setCacheable(boolean cacheable) {
        this.cacheable = cacheable;
        return this;
    }

    public KwRequestOptions dontAnimate() {
        animate = false;
        return this;
    }

    public KwRequestOptions noAnimate() {
        return dontAnimate();
    }

    /**
     * animate only decides whether dontAnimate is called; no transition is set here.
     */
    public KwRequestOptions crossFade() {
        animate = true;
        return this;
    }

    public KwRequestOptions crossFade(boolean fade) {
        animate = fade;
        return this;
    }

    public KwRequestOptions sizeMultiplier(float multiplier) {
        sizeMultiplier = multiplier;
        return this;
    }

    /** Disabled options load the image with Glide's defaults. */
    public KwRequestOptions setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    /** The app's usual setting: centre-cropped, fading in. */
    public KwRequestOptions applyDefault() {
        // Sets centre crop without clearing circleCrop, which still wins if it was set.
        centerCrop = true;
        animate = true;
        return this;
    }

    public KwRequestOptions applyDefaults() {
        return applyDefault();
    }

    /**
     * Returns this object, not a copy, so later setter calls still change it.
     */
    public KwRequestOptions build() {
        return this;
    }

    public KwRequestOptions buildOptions() {
        return this;
    }

    /** Kept for callers that mark shared options as done; the options stay as they are. */
    public KwRequestOptions freeze() {
        return this;
    }

    /** Changes applied to the picture in this order, after the crop (see ImageTransformation). */
    @SafeVarargs
    public final KwRequestOptions transform(Transformation<Bitmap>... transformations) {
        // Null entries are skipped; the rest are kept in call order.
        for (Transformation<Bitmap> transformation : transformations) {
            if (transformation != null) {
                this.transformations.add(transformation);
            }
        }
        return this;
    }

    @SafeVarargs
    public final KwRequestOptions transforms(Transformation<Bitmap>... transformations) {
        return transform(transformations);
    }

    /** Starts the picture changes (corners etc.) that follow; the options are this object. */
    public KwRequestOptions roundedBuilder() {
        return this;
    }

    public KwRequestOptions transformOptions() {
        return this;
    }

    /** Which loads Glide starts first when several wait. */
    public KwRequestOptions priority(Priority priority) {
        this.priority = priority;
        return this;
    }

    public KwRequestOptions apply(Transformation<Bitmap> transformation) {
        return transform(transformation);
    }

    public KwRequestOptions roundCorner(Transformation<Bitmap> transformation) {
        return transform(transformation);
    }

    public KwRequestOptions withOptions(Transformation<Bitmap> transformation) {
        return transform(transformation);
    }

    /** Disk cache modes: what of a loaded picture is kept on disk. */
    private static final int CACHE_AUTOMATIC = -1;
    /**
     * Any value outside these five behaves like CACHE_AUTOMATIC in toGlideOptions: no disk
     * strategy is set.
     */
    private static final int CACHE_NONE = 0;
    private static final int CACHE_SOURCE = 1;
    private static final int CACHE_RESULT = 2;
    private static final int CACHE_ALL = 3;

    public KwRequestOptions setCacheMode(int cacheMode) {
        // The value is not checked here; the mapping at the end of toGlideOptions decides its
        // effect.
        this.cacheMode = cacheMode;
        return this;
    }

    public KwRequestOptions withValue(int cacheMode) {
        return setCacheMode(cacheMode);
    }

    /** Keeps the sized and transformed picture on disk, so a list scrolls back without work. */
    public KwRequestOptions optCachePolicy() {
        return setCacheMode(CACHE_RESULT);
    }

    /** Full-colour decoding, for pictures whose colour gradients show. */
    public KwRequestOptions provideMoodLevel() {
        return decodeFormat(DecodeFormat.PREFER_ARGB_8888);
    }

    /** The picture fades in. */
    public KwRequestOptions provideAnimMode() {
        return crossFade();
    }

    public KwRequestOptions provideQuality(int quality) {
        return quality(quality);
    }

    /** Cached pictures are kept as PNG, so transparent (rounded) corners stay transparent. */
    public KwRequestOptions provideConvertParams() {
        return compressFormat(CompressFormat.PNG);
    }

    public int getPlaceholderRes() {
        return placeholderRes;
    }

    public Drawable getPlaceholderDrawable() {
        return placeholderDrawable;
    }

    public int getErrorRes() {
        return errorRes;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public boolean isAnimate() {
        return animate;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /** These options as Glide request options. */
    public RequestOptions toGlideOptions() {
        RequestOptions o = new RequestOptions();
        // Disabled options skip every setting, including placeholders and caching.
        if (!enabled) {
            return o;
        }
        // A placeholder drawable takes precedence over a resource id, and an id of 0 or less
        // counts as none; error art follows the same rule.
        if (placeholderDrawable != null) {
            o = o.placeholder(placeholderDrawable);
        } else if (placeholderRes > 0) {
            o = o.placeholder(placeholderRes);
        }
        if (errorDrawable != null) {
            o = o.error(errorDrawable);
        } else if (errorRes > 0) {
            o = o.error(errorRes);
        }
        // Both sides must be positive, so size(200, -1) or setWidth(200) alone sets no override.
        if (width > 0 && height > 0) {
            o = o.override(width, height);
        }
        // Order: the crop first (circle beats centre), then custom transformations in the order
        // added, then rounded corners. Example: centerCrop, one custom transformation and radius 8
        // give a MultiTransformation of CenterCrop, the custom one, then RoundedCorners(8).
        List<Transformation<Bitmap>> all = new ArrayList<>();
        if (circleCrop) {
            all.add(new CircleCrop());
        } else if (centerCrop) {
            all.add(new CenterCrop());
        }
        all.addAll(transformations);
        if (cornerRadius > 0) {
            all.add(new RoundedCorners(cornerRadius));
        }
        // A single transformation is passed on directly, and an empty list sets none.
        if (all.size() == 1) {
            o = o.transform(all.get(0));
        } else if (all.size() > 1) {
            o = o.transform(new MultiTransformation<>(all));
        }
        if (compressFormat != null) {
            o = o.encodeFormat(compressFormat.format);
        }
        // Example: quality 150 becomes 100; any negative quality sets nothing.
        if (quality >= 0) {
            o = o.encodeQuality(Math.min(100, quality));
        }
        if (decodeFormat != null) {
            o = o.format(decodeFormat == DecodeFormat.PREFER_RGB_565
                    ? com.bumptech.glide.load.DecodeFormat.PREFER_RGB_565
                    : com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888);
        }
        if (!animate) {
            o = o.dontAnimate();
        }
        // Example: 0.5 is passed to Glide; 0, negative values and values above 1 are ignored.
        if (sizeMultiplier > 0f && sizeMultiplier <= 1f) {
            o = o.sizeMultiplier(sizeMultiplier);
        }
        // Non-cacheable options also keep the picture out of memory, whatever skipMemoryCache
        // says.
        if (skipMemoryCache || !cacheable) {
            o = o.skipMemoryCache(true);
        }
        if (priority != null) {
            o = o.priority(priority);
        }
        // cacheable false forces DiskCacheStrategy.NONE before cacheMode is looked at.
        // CACHE_SOURCE keeps the original data, CACHE_RESULT the transformed resource, CACHE_ALL
        // both, and any other value sets no strategy.
        if (!cacheable || cacheMode == CACHE_NONE) {
            o = o.diskCacheStrategy(DiskCacheStrategy.NONE);
        } else if (cacheMode == CACHE_SOURCE) {
            o = o.diskCacheStrategy(DiskCacheStrategy.DATA);
        } else if (cacheMode == CACHE_RESULT) {
            o = o.diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        } else if (cacheMode == CACHE_ALL) {
            o = o.diskCacheStrategy(DiskCacheStrategy.ALL);
        }
        return o;
    }
}
