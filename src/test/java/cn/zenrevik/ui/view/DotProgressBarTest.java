/*
 * Checks that DotProgressBar, laid out 400 pixels wide with dots at 0, 50 and 100 percent, snaps a
 * released touch to the nearest dot and reports that dot to its listener.
 */
package cn.zenrevik.ui.view;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.Unit;
import model.DotInfo;

@RunWith(RobolectricTestRunner.class)
public class DotProgressBarTest {

    @Test
    public void releasingSnapsToTheNearestDotAndReportsItsValue() {
        Context context = RuntimeEnvironment.getApplication();
        FrameLayout parent = new FrameLayout(context);
        DotProgressBar bar = new DotProgressBar(context);
        parent.addView(bar);
        // Attached to a parent and laid out by hand, so the bar has a width for mapping touch x to
        // progress without a real layout pass.
        bar.layout(0, 0, 400, 40);
        bar.setDots(Arrays.asList(
                new DotInfo(0f, 4, "0.5X", 0.5f, "0.5X"),
                new DotInfo(50f, 4, "", 1.0f, "1.0X"),
                new DotInfo(100f, 4, "2.0X", 2.0f, "2.0X")));
        List<DotInfo> released = new ArrayList<>();
        // The listener is a Kotlin lambda and must return Unit. Event 1 is taken here as the
        // release, and only those calls are recorded.
        bar.setOnDotSelectedListener((event, enabled, progress, dot) -> {
            if (event == 1) {
                released.add(dot);
            }
            return Unit.INSTANCE;
        });

        // 230 of 400 is 57.5, nearer the middle dot than the last one.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 230f, 20f, 0));
        // The up event at the same x ends the touch. Exactly one release is expected, and it
        // carries the middle dot's value 1.0 and title "1.0X".
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 230f, 20f, 0));

        assertEquals(1, released.size());
        assertEquals(1.0f, released.get(0).getValue(), 0f);
        assertEquals("1.0X", released.get(0).title());
    }
}
