package cn.zenrevik.base.util;

import android.app.PendingIntent;
import android.os.Build;

public final class PendingIntentUtils {

    private PendingIntentUtils() {
    }

    /** Update-current, and immutable where the platform requires a mutability flag (API 23+). */
    public static int getFlags() {
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        return flags;
    }
}
