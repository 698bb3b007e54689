package cn.zenrevik.base.util;

import logging.Logger;

/**
 * Whether the system has told the app that memory is low (MainService.onLowMemory); report logs
 * a failed debug assertion with that state.
 */
public final class MemoryMonitor {
    public static volatile boolean lowMemory;

    private MemoryMonitor() {
    }

    public static void report(String msg) {
        Logger.error("MemoryMonitor", msg + " lowMemory:" + lowMemory);
    }
}
