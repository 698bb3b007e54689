package decoration;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Equal spacing between the cells of a grid with a fixed number of columns, both between columns
 * and between rows.
 */
public class GridSpacingDecoration extends SpaceItemDecoration {

    private final int spanCount;

    public GridSpacingDecoration(int spanCount, int spacing) {
        this(spanCount, spacing, false);
    }

    public GridSpacingDecoration(int spanCount, int spacing, boolean includeEdge) {
        super(spacing, spacing, includeEdge);
        this.spanCount = spanCount;
    }

    @Override
    protected int getSpanCount(RecyclerView parent) {
        return spanCount;
    }
}
