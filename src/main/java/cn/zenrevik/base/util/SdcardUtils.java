package cn.zenrevik.base.util;

import android.os.Environment;

public final class SdcardUtils {

    private SdcardUtils() {
    }

    /** True when the shared storage can be written. */
    public static boolean isMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
