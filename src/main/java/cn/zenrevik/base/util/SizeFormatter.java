package cn.zenrevik.base.util;

import android.content.Context;
import android.text.format.Formatter;

/** A byte count as the user reads it, e.g. "12 MB", in the device's language. */
public final class SizeFormatter {

    private SizeFormatter() {
    }

    public static String format(Context context, long bytes) {
        return Formatter.formatFileSize(context, Math.max(0L, bytes));
    }

    public static String formatSize(Context context, long bytes) {
        return format(context, bytes);
    }
}
