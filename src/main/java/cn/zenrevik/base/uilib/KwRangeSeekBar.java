package cn.zenrevik.base.uilib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * The play progress bar: a rounded track, the buffered part over it and the played part on top,
 * barHeight thick and centred. The played part is a gradient when one is set, else the fill
 * colour.
 */
public class KwRangeSeekBar extends SeekBar {

    /** The scale of progress when the bar shows a share of a song (setMax(PROGRESS_MAX)). */
    public static final int PROGRESS_MAX = 1000;

    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final RectF barRect = new RectF();
    private int barHeight;
    private int trackColor = 0x26000000;
    private int secondaryColor = 0x0D000000;
    private int fillColor = 0xFF3D8BFF;
    private int gradientStart;
    private int gradientEnd;
    private boolean hasGradient;

    public KwRangeSeekBar(Context context) {
        this(context, null);
    }

    public KwRangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        barHeight = Math.max(1, Math.round(4 * getResources().getDisplayMetrics().density));
        setProgressDrawable(new BarDrawable());
    }

    /** Milliseconds into a song of the given duration at progress per mille. */
    public static int progressToPosition(int progress, int duration) {
        return (int) ((long) progress * duration / PROGRESS_MAX);
    }

    /** Progress per mille at position milliseconds into a song of the given duration. */
    public static int positionToProgress(int position, int duration) {
        if (duration <= 0) {
            return 0;
        }
        return (int) Math.max(0, Math.min(PROGRESS_MAX, (long) position * PROGRESS_MAX / duration));
    }

    public void setBarHeight(int height) {
        barHeight = height;
        invalidate();
    }

    public void setTrackColor(int color) {
        trackColor = color;
        invalidate();
    }

    public void setSecondaryColor(int color) {
        secondaryColor = color;
        invalidate();
    }

    public void setFillColor(int color) {
        fillColor = color;
        invalidate();
    }

    public void setProgressColor(int color) {
        setFillColor(color);
    }

    public void setGradient(int startColor, int endColor) {
        gradientStart = startColor;
        gradientEnd = endColor;
        hasGradient = true;
        invalidate();
    }

    protected int getFillColor() {
        return fillColor;
    }

    /** The x inside bounds at the given share of the bar. */
    protected float fractionToX(Rect bounds, float fraction) {
        return bounds.left + bounds.width() * Math.max(0f, Math.min(1f, fraction));
    }

    /** Draws over the track and under the played part; nothing by default. */
    protected void drawRange(Canvas canvas, Rect bounds, float top, float bottom) {
    }

    private float fraction(int value) {
        return getMax() <= 0 ? 0f : (float) value / getMax();
    }

    private void drawPart(Canvas canvas, float left, float right, float top, float bottom) {
        if (right <= left) {
            return;
        }
        barRect.set(left, top, right, bottom);
        float r = (bottom - top) / 2;
        canvas.drawRoundRect(barRect, r, r, paint);
    }

    private class BarDrawable extends Drawable {
        @Override
        public void draw(Canvas canvas) {
            Rect b = getBounds();
            float top = b.exactCenterY() - barHeight / 2f;
            float bottom = top + barHeight;
            paint.setShader(null);
            paint.setColor(trackColor);
            drawPart(canvas, b.left, b.right, top, bottom);
            paint.setColor(secondaryColor);
            drawPart(canvas, b.left, fractionToX(b, fraction(getSecondaryProgress())), top, bottom);
            drawRange(canvas, b, top, bottom);
            float end = fractionToX(b, fraction(getProgress()));
            if (hasGradient) {
                paint.setShader(new LinearGradient(b.left, 0, Math.max(end, b.left + 1), 0,
                        gradientStart, gradientEnd, Shader.TileMode.CLAMP));
            } else {
                paint.setColor(fillColor);
            }
            drawPart(canvas, b.left, end, top, bottom);
            paint.setShader(null);
        }

        @Override
        protected boolean onLevelChange(int level) {
            invalidateSelf();
            return true;
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
