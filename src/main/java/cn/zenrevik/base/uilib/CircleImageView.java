/*
 * Clips its image to the largest centred circle and rotates it by CircleImageUtils.rotationAngle
 * on each draw. It registers itself under its coverId while attached to a window and unregisters
 * when detached.
 */
package cn.zenrevik.base.uilib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import java.util.concurrent.atomic.AtomicLong;

import app.activity.CircleImageUtils;

/**
 * A round cover that turns with the shared angle of CircleImageUtils, with which it is registered
 * while it is on screen.
 */
public class CircleImageView extends AppCompatImageView {

    private static final AtomicLong NEXT_ID = new AtomicLong();

    /**
     * Unique per instance within the process, starting at 1, from a shared atomic counter.
     */
    private final long coverId = NEXT_ID.incrementAndGet();
    private final Path clip = new Path();

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public long getCoverId() {
        return coverId;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        CircleImageUtils.addCircleView(coverId, this);
    }

    @Override
    protected void onDetachedFromWindow() {
        CircleImageUtils.removeCircleView(this);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        clip.reset();
        // The radius is the smaller half side, so a 200 by 120 view gets a circle of radius 60
        // centred at (100, 60).
        clip.addCircle(cx, cy, Math.min(cx, cy), Path.Direction.CW);
        int save = canvas.save();
        canvas.clipPath(clip);
        canvas.rotate(CircleImageUtils.rotationAngle, cx, cy);
        super.onDraw(canvas);
        // Restoring here leaves later drawing, such as a subclass's ring, neither clipped nor
        // rotated.
        canvas.restoreToCount(save);
    }
}
