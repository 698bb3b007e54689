/*
 * Exercises EventBus delivery. Listeners registered under one key are reached through other keys
 * that name the same event. Calls made from a worker thread are queued to the main looper, and
 * tasks can be posted, delayed and cancelled. The tests drain the Robolectric main looper by hand,
 * so anything that is not run synchronously waits for idleMain or idleFor.
 */
package event;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.player.ScanListener;
import app.player.VipListener;
import appevent.AppEventKeys;
import observer.ObserverIds;

@RunWith(RobolectricTestRunner.class)
public class EventBusTest {

    /**
     * Ordered record of every listener and task call; both tests assert on its size and entries.
     */
    private final List<String> calls = new ArrayList<>();

    private void idleMain() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void notificationReachesListenersOfItsTypeUnderEveryAliasOfTheKey() throws Exception {
        ScanListener scan = () -> calls.add("scan");
        VipListener vip = isVip -> calls.add("vip " + isVip);
        // A local fragment listens under AppEventKeys, the scanner notifies under ObserverIds.
        EventBus.getInstance().register(AppEventKeys.EVENT_SCAN_LOCAL_MUSIC_FINISH, scan);
        // The vip listener is attached under LOCAL_LIST but later reached through MUSIC_LIST, so
        // those keys must alias each other as well.
        EventBus.getInstance().attach(EventKeys.LOCAL_LIST, vip);

        // Inside call, ob is the listener being notified, typed by the callback's generic
        // parameter.
        EventBus.getInstance().notifyObservers(ObserverIds.SCAN, new EventBus.EventCallback<ScanListener>() {
            @Override
            public void call() {
                ob.onScanFinished();
            }
        });
        // On the main thread the notification runs at once, and only the scan listener matches the
        // callback's type, so one call is recorded.
        assertEquals(1, calls.size());
        assertEquals("scan", calls.get(0));

        // From another thread the delivery waits for the main thread.
        Thread worker = new Thread(() -> EventBus.getInstance().post(EventKeys.MUSIC_LIST,
                new EventBus.EventCallback<VipListener>() {
                    @Override
                    public void call() {
                        ob.onVipStatus(true);
                    }
                }));
        worker.start();
        worker.join();
        // The worker has finished, but its delivery is still queued on the main looper, so nothing
        // new is recorded until the looper is idled.
        assertEquals(1, calls.size());
        idleMain();
        assertEquals("vip true", calls.get(1));

        EventBus.getInstance().unregister(AppEventKeys.EVENT_SCAN_LOCAL_MUSIC_FINISH, scan);
        EventBus.getInstance().syncNotify(ObserverIds.SCAN, new EventBus.EventCallback<ScanListener>() {
            @Override
            public void call() {
                ob.onScanFinished();
            }
        });
        // With scan unregistered, syncNotify reaches no listener and the count stays at two.
        assertEquals(2, calls.size());
        // The singleton outlives the test, so the remaining listener is detached at the end.
        EventBus.getInstance().detach(EventKeys.LOCAL_LIST, vip);
    }

    @Test
    public void tasksRunLaterOnTheMainThreadUnlessCancelled() {
        EventBus.Task kept = new EventBus.Task() {
            @Override
            public void call() {
                calls.add("kept");
            }
        };
        EventBus.Task dropped = new EventBus.Task() {
            @Override
            public void call() {
                calls.add("dropped");
            }
        };
        EventBus.getInstance().post(kept);
        EventBus.getInstance().postDelayed(500, dropped);
        assertEquals(0, calls.size());
        // Neither task has run yet. Idling without advancing the clock runs only the undelayed
        // one.
        idleMain();
        assertEquals(1, calls.size());
        EventBus.getInstance().cancel(dropped);
        // Idling past the 500 ms delay shows that the cancelled task never runs.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(1, calls.size());
        assertEquals("kept", calls.get(0));
    }
}
