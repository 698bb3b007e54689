package cloudparam;

/**
 * One page of a cloud song list through the newer cloud interface.
 */
public class FavParam extends CloudParam {
}
