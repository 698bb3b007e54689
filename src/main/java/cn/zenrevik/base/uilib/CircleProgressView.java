/*
 * Draws the rotating round cover of CircleImageView, then an arc for the play progress on top of
 * it. setProgressRatio stores the share and asks for a redraw.
 */
package cn.zenrevik.base.uilib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * A round cover with the play progress drawn as a ring along its edge.
 */
public class CircleProgressView extends CircleImageView {

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float progressRatio;

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(4);
        ringPaint.setColor(Color.parseColor("#FFD21E"));
    }

    /**
     * @param progressRatio the part played, from 0 to 1
     */
    public void setProgressRatio(float progressRatio) {
        // Clamped to 0..1, so 1.4 draws a full ring and a negative value draws none.
        this.progressRatio = Math.max(0f, Math.min(1f, progressRatio));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (progressRatio > 0f) {
            // Insetting by half the 4-pixel stroke keeps the whole line inside the view.
            float inset = ringPaint.getStrokeWidth() / 2f;
            // The arc starts at twelve o'clock and runs clockwise; a ratio of 0.25 sweeps 90
            // degrees, to three o'clock.
            canvas.drawArc(inset, inset, getWidth() - inset, getHeight() - inset, -90f,
                    360f * progressRatio, false, ringPaint);
        }
    }
}
