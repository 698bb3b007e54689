/*
 * Adds a faded try-listening band to the range seek bar and forwards the platform seek callbacks
 * to one OnSeekListener. The constructor installs its own OnSeekBarChangeListener, so calling
 * setOnSeekBarChangeListener again would cut off both the forwarding and the thumb toggling.
 */
package cn.zenrevik.base.uilib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * The play progress bar of the play page. It can mark a song's try-listening part, and it reports
 * drags to an OnSeekListener. In STYLE_THIN the thumb shows only while it is dragged.
 */
public class KwPlaySeekBar extends KwRangeSeekBar {

    public static final int STYLE_NORMAL = 0;
    public static final int STYLE_THIN = 1;

    private int style = STYLE_NORMAL;
    /**
     * Shares of the bar from 0 to 1; -1 means no try range, which drawRange checks through
     * tryStart.
     */
    private float tryStart = -1;
    private float tryEnd = -1;
    private OnSeekListener seekListener;

    public interface OnSeekListener {
        void onProgressChanged(KwPlaySeekBar bar, int progress, boolean fromUser);

        void onStartTrackingTouch(KwPlaySeekBar bar);

        void onStopTrackingTouch(KwPlaySeekBar bar);
    }

    public KwPlaySeekBar(Context context) {
        this(context, null);
    }

    public KwPlaySeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (seekListener != null) {
                    seekListener.onProgressChanged(KwPlaySeekBar.this, progress, fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                showThumb(true);
                if (seekListener != null) {
                    seekListener.onStartTrackingTouch(KwPlaySeekBar.this);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                showThumb(style != STYLE_THIN);
                if (seekListener != null) {
                    seekListener.onStopTrackingTouch(KwPlaySeekBar.this);
                }
            }
        });
    }

    public void setOnSeekListener(OnSeekListener listener) {
        this.seekListener = listener;
    }

    public void setStyle(int style) {
        this.style = style;
        showThumb(style != STYLE_THIN);
    }

    public void setProgressColors(int startColor, int endColor) {
        setGradient(startColor, endColor);
    }

    /** Marks the part from start to end (milliseconds) of a song of the given duration. */
    public void setTryRange(int start, int end, int duration) {
        // A zero or negative duration, or an empty or reversed range, clears the band instead.
        if (duration <= 0 || end <= start) {
            clearTryRange();
            return;
        }
        // For a 30000 to 60000 ms part of a 240000 ms song this stores 0.125 and 0.25.
        tryStart = (float) start / duration;
        tryEnd = (float) end / duration;
        invalidate();
    }

    public void clearTryRange() {
        tryStart = -1;
        tryEnd = -1;
        invalidate();
    }

    private void showThumb(boolean show) {
        if (getThumb() != null) {
            // Mutating first keeps the alpha change off other drawables that share the thumb's
            // state. Alpha 0 hides the thumb without stopping drags.
            getThumb().mutate().setAlpha(show ? 255 : 0);
        }
    }

    @Override
    protected void drawRange(Canvas canvas, Rect bounds, float top, float bottom) {
        if (tryStart < 0) {
            return;
        }
        // The shared paint may still carry a shader from an earlier draw, so it is cleared before
        // the band is painted in the fill colour at alpha 0x66.
        paint.setShader(null);
        paint.setColor(getFillColor());
        paint.setAlpha(0x66);
        float left = fractionToX(bounds, tryStart);
        float right = fractionToX(bounds, tryEnd);
        if (right > left) {
            barRect.set(left, top, right, bottom);
            canvas.drawRect(barRect, paint);
        }
        // The paint alpha also scales a shader, so restoring it keeps the played gradient that
        // BarDrawable draws next from fading.
        paint.setAlpha(0xFF);
    }
}
