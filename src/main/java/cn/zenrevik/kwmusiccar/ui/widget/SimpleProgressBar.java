/*
 * Draws a rounded bar whose fill is partly dimmed by a mask to show progress; the int mode picks
 * what onDraw paints: 1 shows progress, 2 dims the whole bar, 4 paints it fully bright, and any
 * other value paints nothing. setProgress selects mode 1, setAnimating selects 2 or 4, and
 * onSizeChanged supplies the rect and corner radius that drawing uses.
 */
package cn.zenrevik.kwmusiccar.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public class SimpleProgressBar extends View {
    private final Paint fillPaint, maskPaint;
    private final PorterDuffXfermode maskXfermode;
    private final RectF clipRect = new RectF();

    private float progress = 0f;
    private int viewWidth, viewHeight;
    private RectF bgRect;
    private float cornerRadius;
    private int mode = 1;

    public SimpleProgressBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleProgressBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The software layer gives the view its own bitmap, so the DST_IN mask in drawProgress
        // blends with the fill drawn here rather than with what lies behind the view.
        setLayerType(LAYER_TYPE_SOFTWARE, null);

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(Color.parseColor("#FFFFDF1F"));

        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint.setColor(Color.parseColor("#99000000"));

        maskXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);

        mode = 1;
    }

    public void setAnimating(boolean animating) {
        if (animating) {
            mode = 2;
        }
        else {
            mode = 4;
        }
        invalidate();
    }

    private void drawProgress(Canvas canvas, float clip) {
        int sc = canvas.save();

        // DST_IN keeps the fill already drawn, scaled by the mask's alpha, so the part right of
        // clip is dimmed and the part left of it stays at full color. Example: width 200 and
        // progress 0.25 give clip 50, bright from 0 to 50 and dimmed from 50 to 200.
        canvas.drawRoundRect(bgRect, cornerRadius, cornerRadius, fillPaint);

        maskPaint.setXfermode(maskXfermode);

        clipRect.set(clip, 0, viewWidth, viewHeight);
        canvas.drawRect(clipRect, maskPaint);

        maskPaint.setXfermode(null);

        canvas.restoreToCount(sc);
    }

    public void setProgress(float v) {
        mode = 1;
        // Clamps into the 0 to 1 range, so 1.3 becomes 1 and -0.2 becomes 0.
        if (v > 1) {
            progress = 1.f;
        }
        else if (v < 0) {
            progress = 0.f;
        }
        else {
            progress = v;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        switch (mode) {
            case 1:
                drawProgress(canvas, progress * viewWidth);
                break;
            case 2:
                drawProgress(canvas, 0);
                break;
            case 4:
                /* draw a progress filled all bar */
                canvas.drawRoundRect(bgRect, cornerRadius, cornerRadius, fillPaint);
                break;
            case 0:
            case 3:
            default:
                /* draw nothing */
                break;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
        // Half the height makes the ends fully round; the shift is integer division, so a height
        // of 25 gives a radius of 12.
        cornerRadius = viewHeight >> 1;

        bgRect = new RectF(0, 0, viewWidth, viewHeight);
    }
}
