package cn.zenrevik.base.util;

/** The same release as LeakUtils, under the name that some pages call. */
public final class ContextUtils extends LeakUtils {

    private ContextUtils() {
    }
}
