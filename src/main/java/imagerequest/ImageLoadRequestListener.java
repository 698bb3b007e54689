package imagerequest;

/**
 * An {@link ImageRequestListener} of whatever resource the load gives.
 */
public interface ImageLoadRequestListener extends ImageRequestListener<Object> {
}
