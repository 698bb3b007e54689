package stats;

/**
 * Builds a report's content as "|KEY:value" fields and sends it.
 */
public final class StatisticsHelper {

    private StatisticsHelper() {
    }

    public static void appendParam(StringBuilder sb, String key, String value) {
        if (sb == null || key == null || key.isEmpty()) {
            return;
        }
        sb.append('|').append(key).append(':').append(value == null ? "" : clean(value));
    }

    /** A value may not hold the field separators, or the line could not be split again. */
    static String clean(String value) {
        return value.replace('|', ' ').replace('\n', ' ');
    }

    public static void report(String logType, String content) {
        StatsCollector.add(logType, content);
    }
}
