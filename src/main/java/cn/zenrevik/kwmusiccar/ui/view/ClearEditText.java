/*
 * Draws a clear mark inside the field's right padding and clears the text when that area is
 * tapped. markShown() holds the condition, focused and non-empty, for both drawing and tapping, so
 * the mark cannot be hit while it is hidden. The mark is either the drawable set by
 * setClearDrawable or a cross drawn with the text colour.
 */
package cn.zenrevik.kwmusiccar.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * An input field with a clear mark at its end while it has focus and text; tapping the mark
 * empties the field.
 */
public class ClearEditText extends AppCompatEditText {

    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float markSize;
    private Drawable clearDrawable;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.editTextStyle);
        // markSize is 16dp in pixels; at density 2 it is 32px.
        markSize = 16 * getResources().getDisplayMetrics().density;
        markPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        markPaint.setStrokeCap(Paint.Cap.ROUND);
        // Widens the right padding by 1.5 markSize, for example 48px at density 2, so text does
        // not run under the mark. Padding set by the caller afterwards replaces this.
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight() + (int) (markSize * 1.5f), getPaddingBottom());
    }

    /** Drawn as the clear mark, at its own bounds centred on the mark; null draws a plain cross. */
    public void setClearDrawable(Drawable drawable) {
        this.clearDrawable = drawable;
        invalidate();
    }

    private boolean markShown() {
        return isFocused() && getText() != null && getText().length() > 0;
    }

    private float markCenterX() {
        // The centre is one markSize from the right edge. getScrollX() is added because the canvas
        // is translated by the scroll when text scrolls horizontally.
        return getScrollX() + getWidth() - markSize;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!markShown()) {
            return;
        }
        // The cross takes the current text colour on each draw, so it follows state colour
        // changes.
        markPaint.setColor(getCurrentTextColor());
        float cx = markCenterX();
        float cy = getScrollY() + getHeight() / 2f;
        if (clearDrawable != null) {
            canvas.save();
            // Centres the drawable's bounds box on the mark, which works out only when its bounds
            // start at 0,0. Bounds must be set by the caller, as draw uses them.
            canvas.translate(cx - clearDrawable.getBounds().width() / 2f, cy - clearDrawable.getBounds().height() / 2f);
            clearDrawable.draw(canvas);
            canvas.restore();
            return;
        }
        // The cross spans 2r = 2/3 markSize, for example about 21px at density 2.
        float r = markSize / 3;
        canvas.drawLine(cx - r, cy - r, cx + r, cy + r, markPaint);
        canvas.drawLine(cx - r, cy + r, cx + r, cy - r, markPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (markShown() && event.getActionMasked() == MotionEvent.ACTION_UP
                && event.getX() >= getWidth() - markSize * 2) {
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }
}
