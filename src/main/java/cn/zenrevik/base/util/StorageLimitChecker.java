package cn.zenrevik.base.util;

import cn.zenrevik.base.bean.NetResource;
import download.DownloadTask;

/**
 * Checks before a download that the storage keeps the room the app's parts reserve (the space
 * calculators in TaskScheduler) after the task's file is written.
 */
public final class StorageLimitChecker {

    private static final StorageLimitChecker INSTANCE = new StorageLimitChecker();

    private DownloadTask task;

    private StorageLimitChecker() {
    }

    public static StorageLimitChecker getInstance() {
        return INSTANCE;
    }

    public synchronized void setTask(DownloadTask task) {
        this.task = task;
    }

    public synchronized boolean isWithinLimit() {
        long reserved = 0;
        for (SpaceCalculator calculator : TaskScheduler.getInstance().getCalculators()) {
            reserved += Math.max(0, calculator.getReservedSpace());
        }
        return FileUtils.getAvailableSize() - reserved >= taskSize();
    }

    /** The size of the task's file at its quality, 0 when unknown. */
    private long taskSize() {
        if (task == null || task.music == null || task.quality == null) {
            return 0;
        }
        NetResource resource = task.music.getResource(task.quality);
        return resource == null ? 0 : Math.max(0, resource.size);
    }
}
