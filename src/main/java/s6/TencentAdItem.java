package s6;

/**
 * An image ad of the Tencent ad network, whose views are reported as "AD_TENCENT" events. Ad
 * networks are not served to this build, so no ad item of this kind is ever shown.
 */
public class TencentAdItem {
}
