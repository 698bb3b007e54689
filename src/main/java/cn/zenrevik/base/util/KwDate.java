package cn.zenrevik.base.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** A point in time, given as the day ("yyyy-MM-dd") that daily counters and keys are named by. */
public class KwDate {

    private final long millis;

    public KwDate() {
        this(System.currentTimeMillis());
    }

    public KwDate(long millis) {
        this.millis = millis;
    }

    /** The day, e.g. "2024-05-01". */
    public String format() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(millis));
    }

    public String getDateString() {
        return format();
    }

    public String toDateString() {
        return format();
    }

    /** Day and time to the second, for logs. */
    public String toFriendlyString() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
    }

    /** True when the time lies before the start of today (local time). */
    public static boolean isBeforeToday(long millis) {
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        return millis < today.getTimeInMillis();
    }
}
