/*
 * Draws a 64-point polyline from the left edge to the right edge, zigzagging about the middle line
 * by each band's level, stroked with the caller's paint, whose style is put back afterwards.
 */
package spectrumtask;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import cn.zenrevik.ui.spectrum.drawtask.SpectrumDrawTask;
import spectrum.SpectrumParams;

/** A wave line across the middle of the view. */
public class Style10001DrawTask extends SpectrumDrawTask {
    private final Path path = new Path();

    @Override
    protected void onDraw(Canvas canvas, SpectrumParams params, double[] levels, Paint paint) {
        int count = 64;
        // Dividing by count - 1 gaps puts the last point exactly on the right edge.
        float step = params.getWidth() / (float) (count - 1);
        // The path is reused, so the previous frame's points must be cleared first.
        path.reset();
        for (int i = 0; i < count; i++) {
            // Even points go up and odd points go down: at half height 200, a band of 0.25 gives y
            // 150 for even i and 250 for odd i.
            float y = params.getHalfHeight() * (1 - band(levels, i, count) * (i % 2 == 0 ? 1 : -1));
            if (i == 0) {
                path.moveTo(0, y);
            } else {
                path.lineTo(i * step, y);
            }
        }
        Paint.Style style = paint.getStyle();
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(path, paint);
        paint.setStyle(style);
    }
}
