/*
 * Draws a scroll thumb for the RecyclerView given to attachTo. The list's scroll listener
 * invalidates this view on each scroll. onDraw then reads range, extent and offset from the list
 * and places a rounded thumb along the bar's longer side. The bar's own shape, not the list's
 * scroll direction, decides whether the thumb runs along its height or its width.
 */
package cn.zenrevik.kwmusiccar.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A thin scroll bar beside a list: the thumb's length is the visible share of the list and its
 * place follows the list's scroll position along the bar's long side. Nothing is drawn while the
 * whole list fits.
 */
public class CommonScrollBar extends View {

    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF thumb = new RectF();
    private RecyclerView target;
    /**
     * Repaints on each scroll; the thumb position is worked out again in onDraw.
     */
    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            invalidate();
        }
    };

    public CommonScrollBar(Context context) {
        this(context, null);
    }

    public CommonScrollBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbPaint.setColor(Color.argb(0x99, 0x88, 0x88, 0x88));
    }

    /** Follows the scrolling of list, in place of any list followed before. */
    public void attachTo(RecyclerView list) {
        // Detaching first removes the listener from the old list, so two lists never both drive
        // this bar.
        detach();
        target = list;
        if (list != null) {
            list.addOnScrollListener(scrollListener);
        }
        invalidate();
    }

    public void detach() {
        if (target != null) {
            target.removeOnScrollListener(scrollListener);
            target = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (target == null) {
            return;
        }
        // Vertical metrics are used when the list overflows vertically; otherwise horizontal ones.
        boolean vertical = target.computeVerticalScrollRange() > target.computeVerticalScrollExtent();
        int range = vertical ? target.computeVerticalScrollRange() : target.computeHorizontalScrollRange();
        int extent = vertical ? target.computeVerticalScrollExtent() : target.computeHorizontalScrollExtent();
        int offset = vertical ? target.computeVerticalScrollOffset() : target.computeHorizontalScrollOffset();
        // Skipped when the list fits or has no extent yet, which also keeps range - extent below
        // from being zero.
        if (range <= extent || extent <= 0) {
            return;
        }
        // A square bar counts as running along its height.
        boolean alongHeight = getHeight() >= getWidth();
        float length = alongHeight ? getHeight() : getWidth();
        float breadth = alongHeight ? getWidth() : getHeight();
        // Example: length 400, extent 1000, range 4000 give 100. With a breadth of 8 the floor is
        // 16, so the thumb is 100.
        float thumbLength = Math.max(breadth * 2, length * extent / range);
        // Example: offset 1500 over range - extent 3000 gives 0.5, so start is (400 - 100) × 0.5 =
        // 150. Math.min stops the thumb past the end.
        float start = (length - thumbLength) * Math.min(1f, (float) offset / (range - extent));
        if (alongHeight) {
            thumb.set(0, start, breadth, start + thumbLength);
        } else {
            thumb.set(start, 0, start + thumbLength, breadth);
        }
        // A corner radius of half the breadth gives rounded ends.
        canvas.drawRoundRect(thumb, breadth / 2, breadth / 2, thumbPaint);
    }
}
