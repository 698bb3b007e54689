/*
 * Forwards a non-null event's log type and content to StatsCollector as one entry.
 */
package report;

import cn.zenrevik.base.log.sevicelevel.bean.ServiceLevelLogBean;
import stats.StatsCollector;

/**
 * Sends a ready-made report.
 */
public final class EventReporter {

    private EventReporter() {
    }

    public static void report(ServiceLevelLogBean event) {
        if (event != null) {
            StatsCollector.add(event.getLogType(), event.getContent());
        }
    }
}
