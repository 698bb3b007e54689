package cn.zenrevik.base.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Times as the song database stores them: "yyyy-MM-dd HH:mm:ss", which sorts as text. */
public final class TimeUtils {

    private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

    private TimeUtils() {
    }

    public static String currentTimeText() {
        return new SimpleDateFormat(PATTERN, Locale.US).format(new Date());
    }

    /** Milliseconds since 1970, or 0 when the text is no such time. */
    public static long parseTime(String text) {
        try {
            Date date = new SimpleDateFormat(PATTERN, Locale.US).parse(text);
            return date == null ? 0L : date.getTime();
        } catch (ParseException | RuntimeException e) {
            return 0L;
        }
    }
}
