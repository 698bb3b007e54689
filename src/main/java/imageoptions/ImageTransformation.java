package imageoptions;

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/** A change that the loader makes to a picture before showing it, such as rounded corners. */
public abstract class ImageTransformation extends BitmapTransformation {
}
