/*
 * A Glide bitmap transformation that can center-crop a picture to the requested size and then
 * round its corners. The radius and the crop flag are fixed when the object is built. Both values
 * feed transform, the disk cache key, equals and hashCode alike, so two instances with the same
 * values share cached results.
 */
package imageloader;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import imageoptions.ImageTransformation;

/** Rounds a picture's corners by a radius in pixels, after cropping it to the target size. */
public class RoundCornerOptions extends ImageTransformation {

    private static final byte[] ID = "imageloader.RoundCornerOptions".getBytes(StandardCharsets.UTF_8);

    private final int radius;
    private final boolean centerCrop;

    public RoundCornerOptions(int radius) {
        this(radius, true);
    }

    public RoundCornerOptions(float radius) {
        this(Math.round(radius), true);
    }

    public RoundCornerOptions(Context context, int radius) {
        this(radius, true);
    }

    /** centerCrop false rounds the picture as it is, without first cropping it to the target. */
    public RoundCornerOptions(Context context, int radius, boolean centerCrop) {
        this(radius, centerCrop);
    }

    private RoundCornerOptions(int radius, boolean centerCrop) {
        // A negative radius is clamped to 0, which makes transform skip rounding; the float
        // constructor rounds first, so 7.5f becomes 8.
        this.radius = Math.max(0, radius);
        this.centerCrop = centerCrop;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap source = centerCrop ? TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight) : toTransform;
        // With radius 0 the bitmap, cropped or not, is returned unchanged.
        return radius > 0 ? TransformationUtils.roundedCorners(pool, source, radius) : source;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(ID);
        // Five bytes: the radius as a big-endian int, then 1 or 0 for the crop flag; radius 12
        // with cropping gives 00 00 00 0C 01.
        messageDigest.update(ByteBuffer.allocate(5).putInt(radius).put((byte) (centerCrop ? 1 : 0)).array());
    }

    @Override
    public boolean equals(Object o) {
        // The class check makes an instance unequal to a subclass instance that has the same
        // values.
        return o instanceof RoundCornerOptions && ((RoundCornerOptions) o).radius == radius
                && ((RoundCornerOptions) o).centerCrop == centerCrop && o.getClass() == getClass();
    }

    @Override
    public int hashCode() {
        return (getClass().getName().hashCode() * 31 + radius) * 31 + (centerCrop ? 1 : 0);
    }
}
