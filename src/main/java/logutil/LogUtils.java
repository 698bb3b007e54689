package logutil;

/**
 * Appends "|KEY:value" fields to a log line.
 */
public final class LogUtils {

    private LogUtils() {
    }

    /** A null value adds nothing. */
    public static void appendField(StringBuilder builder, String key, String value) {
        if (builder != null && value != null) {
            builder.append('|').append(key).append(':').append(value);
        }
    }
}
