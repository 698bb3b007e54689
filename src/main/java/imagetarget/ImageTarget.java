package imagetarget;

/** A target of a load that takes the image itself (see ImageLoadListener). */
public abstract class ImageTarget<T> extends ImageLoadListener<T> {
}
