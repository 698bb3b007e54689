package stats;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

import logging.Logger;

/**
 * The one way out for the app's statistics. Every report is a log type and a content line of
 * "|KEY:value" fields; it is handed to the Sender that the network code sets, or kept (the newest
 * MAX_PENDING) until a Sender is set or flush is called with one in place.
 */
public final class StatsCollector {

    /** Delivers one report to the statistics service. */
    public interface Sender {
        void send(String logType, String content);
    }

    static final int MAX_PENDING = 500;

    private static final ArrayDeque<String[]> pending = new ArrayDeque<>();

    private static Sender sender;

    private StatsCollector() {
    }

    /** Sets where reports go; reports kept so far are handed on at once. */
    public static void setSender(Sender s) {
        synchronized (pending) {
            sender = s;
        }
        flush();
    }

    public static void add(String logType, String content) {
        if (logType == null || logType.isEmpty()) {
            return;
        }
        String line = content == null ? "" : content;
        Logger.debug("Stats", logType + " " + line);
        Sender target;
        synchronized (pending) {
            target = sender;
            if (target == null) {
                if (pending.size() >= MAX_PENDING) {
                    pending.pollFirst();
                }
                pending.addLast(new String[]{logType, line});
                return;
            }
        }
        target.send(logType, line);
    }

    /** Hands every kept report to the Sender, oldest first; without one they stay kept. */
    public static void flush() {
        Sender target;
        List<String[]> batch;
        synchronized (pending) {
            target = sender;
            if (target == null || pending.isEmpty()) {
                return;
            }
            batch = new ArrayList<>(pending);
            pending.clear();
        }
        for (String[] report : batch) {
            target.send(report[0], report[1]);
        }
    }
}
