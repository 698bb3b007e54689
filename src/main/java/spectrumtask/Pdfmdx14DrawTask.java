/*
 * Builds one closed path through 60 points around the view's centre and strokes it. Each point
 * lies out from the cover's edge by its band level times the half span. The path object is kept
 * and reset on every frame.
 */
package spectrumtask;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import cn.zenrevik.ui.spectrum.drawtask.SpectrumDrawTask;
import spectrum.SpectrumParams;

/** A closed outline around the cover, pushed out by each band. */
public class Pdfmdx14DrawTask extends SpectrumDrawTask {
    private final Path path = new Path();

    @Override
    protected void onDraw(Canvas canvas, SpectrumParams params, double[] levels, Paint paint) {
        int count = 60;
        float base = params.getHalfCover() + SpectrumParams.MARGIN;
        path.reset();
        for (int i = 0; i < count; i++) {
            // Points are 6 degrees apart. Point 0 is level with the centre on its right, and since
            // screen y grows downward, later points run clockwise.
            double a = Math.PI * 2 * i / count;
            // A level of 0.5 with a half span of 100 puts the point 50 past base.
            float r = base + band(levels, i, count) * params.getHalfMinSpan();
            float x = params.getHalfWidth() + (float) (r * Math.cos(a));
            float y = params.getHalfHeight() + (float) (r * Math.sin(a));
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        // close joins point 59 back to point 0, so the outline has no gap.
        path.close();
        // The style is restored after drawing, so the caller's paint keeps its own style.
        Paint.Style previousStyle = paint.getStyle();
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(path, paint);
        paint.setStyle(previousStyle);
    }
}
