package cn.zenrevik.base.util;

/** The same release as LeakUtils, under the name that some pages call. */
public final class ActivityUtils extends LeakUtils {

    private ActivityUtils() {
    }
}
