package cn.zenrevik.base.util;

import android.util.Log;

public final class ExceptionUtil {

    private ExceptionUtil() {
    }

    /** The throwable with its stack trace and causes, as one text for the log. */
    public static String stackTrace(Throwable throwable) {
        return Log.getStackTraceString(throwable);
    }
}
