package cn.zenrevik.base.util;

/**
 * Whether the system has told the app that memory is low (MainService.onLowMemory).
 */
public final class MemoryMonitor {
    public static volatile boolean lowMemory;

    private MemoryMonitor() {
    }
}
