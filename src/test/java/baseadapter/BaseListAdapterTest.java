/*
 * Checks under Robolectric that BaseListAdapter's item click listener gets the adapter and
 * position of a tapped row. The adapter is subclassed in place with three string items and plain
 * fixed-size rows. The RecyclerView is measured and laid out by hand so it creates its child views
 * without a window.
 */
package baseadapter;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseListAdapterTest {

    @Test
    public void tappingARowReportsItsItemToTheListener() {
        Context context = RuntimeEnvironment.getApplication();
        BaseListAdapter adapter = new BaseListAdapter() {
            @Override public Object getItem(int position) { return "row" + position; }
            @Override public int getItemCount() { return 3; }
            @Override public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View row = new View(parent.getContext());
                // Rows of 10 px all fit in the 100 px list, so the third child exists after
                // layout.
                row.setLayoutParams(new RecyclerView.LayoutParams(100, 10));
                return new BaseViewHolder(row);
            }
        };
        List<Object> clicked = new ArrayList<>();
        adapter.setOnItemClickListener((a, position) -> clicked.add(a.getItem(position)));
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(adapter);
        // Without this measure and layout pass the RecyclerView makes no children, and getChildAt
        // would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 100, 100);

        // Clicking the third row should report "row2" once, through the listener set on the
        // adapter.
        list.getChildAt(2).performClick();

        assertEquals(1, clicked.size());
        assertEquals("row2", clicked.get(0));
    }
}
