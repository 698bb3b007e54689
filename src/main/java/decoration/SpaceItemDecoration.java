/*
 * getItemOffsets computes each item's offsets from three things taken from the layout manager
 * (subclasses may override getSpanCount): the span count, the item's column, and the scroll
 * direction. The direction decides which spacing runs across the lines and which along them. The
 * cross spacing is divided in integer steps across the columns, so each gap between neighbours
 * equals the full spacing, and every item of a line gets the same total width.
 */
package decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * Spacing between the items of a list or grid: horizontalSpacing between neighbours side by side,
 * verticalSpacing between neighbours one above the other. The span count and the direction come
 * from the list's layout manager. Without includeEdge the outer edges stay flush; with it they
 * get the same spacing. Every item of a row loses the same width.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private int horizontalSpacing;
    private int verticalSpacing;
    private final boolean includeEdge;

    public SpaceItemDecoration() {
        this(0, 0, false);
    }

    public SpaceItemDecoration(int horizontalSpacing, int verticalSpacing) {
        this(horizontalSpacing, verticalSpacing, false);
    }

    public SpaceItemDecoration(int horizontalSpacing, int verticalSpacing, boolean includeEdge) {
        this.horizontalSpacing = horizontalSpacing;
        this.verticalSpacing = verticalSpacing;
        this.includeEdge = includeEdge;
    }

    /** Uses spacing both between columns and between rows. */
    public void setSpacing(int spacing) {
        this.horizontalSpacing = spacing;
        this.verticalSpacing = spacing;
    }

    /** The number of items side by side across the scroll direction. */
    protected int getSpanCount(RecyclerView parent) {
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        if (lm instanceof GridLayoutManager) {
            return ((GridLayoutManager) lm).getSpanCount();
        }
        if (lm instanceof StaggeredGridLayoutManager) {
            return ((StaggeredGridLayoutManager) lm).getSpanCount();
        }
        return 1;
    }

    private static int getSpanIndex(View view, RecyclerView parent, int position, int spanCount) {
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        if (lm instanceof GridLayoutManager) {
            return ((GridLayoutManager) lm).getSpanSizeLookup().getSpanIndex(position, spanCount);
        }
        if (view.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
            return ((StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanIndex();
        }
        // Used for linear and other managers; with a span count of 1 this is always 0.
        return position % spanCount;
    }

    private static boolean isHorizontal(RecyclerView parent) {
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        if (lm instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) lm).getOrientation() == RecyclerView.HORIZONTAL;
        }
        if (lm instanceof StaggeredGridLayoutManager) {
            return ((StaggeredGridLayoutManager) lm).getOrientation() == RecyclerView.HORIZONTAL;
        }
        // GridLayoutManager extends LinearLayoutManager, so the first check covers grids too; any
        // other manager counts as vertical.
        return false;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // A view with no adapter position (one being removed, for instance) gets outRect left as
        // it was passed in.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // max keeps the divisions below from dividing by zero if the span count is 0; min clamps
        // the column into 0..spanCount-1.
        int spanCount = Math.max(1, getSpanCount(parent));
        int column = Math.min(getSpanIndex(view, parent, position, spanCount), spanCount - 1);
        boolean firstLine = position < spanCount;
        boolean horizontal = isHorizontal(parent);
        int crossSpacing = horizontal ? verticalSpacing : horizontalSpacing;
        int mainSpacing = horizontal ? horizontalSpacing : verticalSpacing;

        int crossStart;
        int crossEnd;
        int mainStart;
        int mainEnd;
        if (includeEdge) {
            // Example with 3 columns and spacing 30: column 0 gets 30 and 10, column 1 gets 20 and
            // 20, column 2 gets 10 and 30. Every item loses 40, each inner gap is 30 and both
            // edges are 30.
            crossStart = crossSpacing - column * crossSpacing / spanCount;
            crossEnd = (column + 1) * crossSpacing / spanCount;
            mainStart = firstLine ? mainSpacing : 0;
            mainEnd = mainSpacing;
        } else {
            // Same example without edges: column 0 gets 0 and 20, column 1 gets 10 and 10, column
            // 2 gets 20 and 0. Every item loses 20, each inner gap is 30 and both edges are flush.
            crossStart = column * crossSpacing / spanCount;
            crossEnd = crossSpacing - (column + 1) * crossSpacing / spanCount;
            // Only positions below spanCount skip the leading gap, so the gap between lines equals
            // mainSpacing and the first line touches the edge.
            mainStart = firstLine ? 0 : mainSpacing;
            mainEnd = 0;
        }
        // In a horizontal list the scroll runs along x, so left and right carry the main spacing
        // and top and bottom carry the cross spacing.
        if (horizontal) {
            outRect.set(mainStart, crossStart, mainEnd, crossEnd);
        } else {
            outRect.set(crossStart, mainStart, crossEnd, mainEnd);
        }
    }
}
