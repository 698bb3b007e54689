/*
 * Receives each event a tracker finishes, such as ScrollStatistics' SCROLL reports.
 */
package trackerlistener;

import trackerevent.TrackerEvent;

public interface TrackerListener {
    void onEvent(TrackerEvent event);
}
