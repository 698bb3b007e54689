package cn.zenrevik.base.util;

import android.net.TrafficStats;
import android.os.Process;

/**
 * The data the app has moved, in MB, as the traffic limits read it (VolumeCalculator): the base
 * is what the system counts for the app since the device started; no use from before that is
 * carried over, so the offset is 0.
 */
public final class VolumeSettings {
    public static final VolumeSettings INSTANCE = new VolumeSettings();

    private VolumeSettings() {
    }

    public float getBaseVolume() {
        int uid = Process.myUid();
        long rx = TrafficStats.getUidRxBytes(uid);
        long tx = TrafficStats.getUidTxBytes(uid);
        long bytes = Math.max(0L, rx) + Math.max(0L, tx);
        return bytes / 1024f / 1024f;
    }

    public float getVolumeOffset() {
        return 0f;
    }
}
