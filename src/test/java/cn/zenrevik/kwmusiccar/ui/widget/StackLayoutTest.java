/*
 * Checks how StackLayout shares out width in a row of fixed-width children. When the children need
 * more width than the row has, the shortfall is taken from the leading children first and the
 * trailing ones keep their size. When the children fit, each keeps its own width.
 */
package cn.zenrevik.kwmusiccar.ui.widget;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.LinearLayout;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StackLayoutTest {

    private static StackLayout rowOf(int count, int childWidth) {
        StackLayout row = new StackLayout(RuntimeEnvironment.getApplication(), null);
        for (int i = 0; i < count; i++) {
            row.addView(new View(row.getContext()), new LinearLayout.LayoutParams(childWidth, 40));
        }
        return row;
    }

    private static void measure(View view, int width) {
        // Width is EXACTLY the given value and height is UNSPECIFIED, so the row's measured height
        // comes from its children's 40-pixel height.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    }

    @Test
    public void overflowShrinksLeadingChildrenAndKeepsTrailingOnes() {
        StackLayout row = rowOf(4, 50);
        // Four 50-wide children need 200 but only 120 is given. The 80 shortfall zeroes the first
        // child (50) and takes 30 from the second, which leaves it 20.
        measure(row, 120);
        assertEquals(0, row.getChildAt(0).getMeasuredWidth());
        assertEquals(20, row.getChildAt(1).getMeasuredWidth());
        assertEquals(50, row.getChildAt(2).getMeasuredWidth());
        assertEquals(50, row.getChildAt(3).getMeasuredWidth());
        assertEquals(40, row.getMeasuredHeight());
    }

    @Test
    public void rowThatFitsKeepsEveryChild() {
        StackLayout row = rowOf(3, 50);
        measure(row, 200);
        for (int i = 0; i < 3; i++) {
            assertEquals(50, row.getChildAt(i).getMeasuredWidth());
        }
    }
}
