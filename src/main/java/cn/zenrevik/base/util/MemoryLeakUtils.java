package cn.zenrevik.base.util;

/** The same release as LeakUtils, under the name that some pages call. */
public final class MemoryLeakUtils extends LeakUtils {

    private MemoryLeakUtils() {
    }
}
