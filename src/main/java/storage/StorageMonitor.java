package storage;

import cn.zenrevik.base.util.StorageUtils;

/**
 * Watches the storage downloads go to; refresh makes the next look at it read the devices again.
 */
public final class StorageMonitor {

    private static final StorageMonitor INSTANCE = new StorageMonitor();

    private StorageMonitor() {
    }

    public static StorageMonitor getInstance() {
        return INSTANCE;
    }

    public void refresh() {
        StorageUtils.storageCached = false;
    }
}
