/*
 * Robolectric tests of the statistics path. Reports from StatisticsReporter and StatisticsHelper
 * reach StatsCollector, which holds them while no sender is set. Setting a sender sends them in
 * order, and at most MAX_PENDING are held. ScrollStatistics times a scroll on the main looper and
 * gives one TrackerEvent per timed scroll of an enabled kind.
 */
package stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.zenrevik.base.log.sevicelevel.bean.PageLogExt;
import cn.zenrevik.statistics.SourceType;
import trackerevent.TrackerEvent;
import tracking.ScrollStatistics;

@RunWith(RobolectricTestRunner.class)
public class StatsCollectorTest {

    /**
     * JUnit makes a new test instance for each test, so each test starts with this list empty.
     */
    private final List<String> sent = new ArrayList<>();

    @Test
    public void reportsWaitForTheSenderAndLeaveInOrder() {
        // A null sender makes the collector hold reports instead of sending them.
        StatsCollector.setSender(null);
        // Even with a null root, generated paths begin with 车载6_0, as the expected lines show.
        SourceType page = SourceType.makeSourceTypeWithRoot(null).appendChild("曲库");
        Map<String, String> params = new HashMap<>();
        // The | inside a value would clash with the field separator, and it comes out as a space
        // ("a b").
        params.put("elem_name", "a|b");
        StatisticsReporter.report(SourceType.makeSourceTypeWithRoot(page).appendChild("VIP歌单").generatePath(), "PLAY", params);
        StatisticsReporter.sendPageLog(PageLogExt.LogType.PageOut, page.generatePath(), "Lib", "", "", 1200, null);
        assertEquals(0, sent.size());

        // Setting the sender sends both held reports at once, in the order they were made.
        StatsCollector.setSender((type, content) -> sent.add(type + content));
        assertEquals(2, sent.size());
        assertEquals("OPERATION_STATISTICS|PSRC:车载6_0->曲库->VIP歌单|ACT:PLAY|elem_name:a b", sent.get(0));
        // The empty strings and the null argument add no fields, and 1200 becomes DUR:1200.
        assertEquals("PAGE_LOG|TYPE:PageOut|PSRC:车载6_0->曲库|page_id:Lib|DUR:1200", sent.get(1));
        // With a sender set, a report goes out at once, as type followed by content unchanged.
        StatisticsHelper.report("T", "|N:now");
        assertEquals("T|N:now", sent.get(2));
        // The copy made for the child left the page's own path alone.
        assertEquals("车载6_0->曲库", page.generatePath());
        assertEquals("曲库", page.generatePath(false));
        // isVIPPaySongList is true for a line whose path passes through VIP歌单, and false for the
        // page's own path.
        assertTrue(SourceType.isVIPPaySongList(sent.get(0)));
        assertFalse(SourceType.isVIPPaySongList(page.generatePath()));
    }

    @Test
    public void keptReportsAreBoundedToTheNewest() {
        StatsCollector.setSender(null);
        // Makes MAX_PENDING + 5 reports with no sender. The oldest 5 are dropped, so the first one
        // sent is N:5 and the last is N:(MAX_PENDING + 4).
        for (int i = 0; i < StatsCollector.MAX_PENDING + 5; i++) {
            StatisticsHelper.report("T", "|N:" + i);
        }
        StatsCollector.setSender((type, content) -> sent.add(content));
        assertEquals(StatsCollector.MAX_PENDING, sent.size());
        assertEquals("|N:5", sent.get(0));
        assertEquals("|N:" + (StatsCollector.MAX_PENDING + 4), sent.get(sent.size() - 1));
    }

    @Test
    public void scrollOfAnEnabledKindIsTimedFromDragToIdle() {
        List<TrackerEvent> events = new ArrayList<>();
        ScrollStatistics.INSTANCE.setListener(events::add);
        // At level 2, scrolls of kind 1 give no event and scrolls of kind 2 do.
        ScrollStatistics.INSTANCE.setLevel(2);
        ScrollStatistics.INSTANCE.reportScrollState(1, "OFF", 1);
        ScrollStatistics.INSTANCE.reportScrollState(1, "OFF", 0);
        // State 1 starts the timer. After 300 ms on the main looper, state 2 does not restart it,
        // and state 0 ends the scroll with DUR:300.
        ScrollStatistics.INSTANCE.reportScrollState(2, "LIST", 1);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        ScrollStatistics.INSTANCE.reportScrollState(2, "LIST", 2);
        ScrollStatistics.INSTANCE.reportScrollState(2, "LIST", 0);
        // ScrollStatistics is a shared singleton, so the listener is removed to keep it from
        // collecting events after this test.
        ScrollStatistics.INSTANCE.setListener(null);
        assertEquals(1, events.size());
        assertEquals("SCROLL", events.get(0).getLogType());
        assertEquals("|TYPE:2|LIST:LIST|DUR:300", events.get(0).getContent());
    }
}
