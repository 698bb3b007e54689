/*
 * Process-wide holder for one log sink, null until set. The field is volatile, so a sink set on
 * one thread is visible to readers on others.
 */
package heap.hprof;

public final class Logger {
    public static final Logger INSTANCE = new Logger();
    private static volatile LogSink sink;

    public interface LogSink {
        void log(String message);
    }

    private Logger() {
    }

    public final LogSink getSink() {
        return sink;
    }

    public final void setSink(LogSink logSink) {
        sink = logSink;
    }
}
