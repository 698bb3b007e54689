/*
 * Draws three stroked circles centred on the view, each set in its own third of the span outside
 * the cover.
 */
package spectrumtask;

import android.graphics.Canvas;
import android.graphics.Paint;

import cn.zenrevik.ui.spectrum.drawtask.SpectrumDrawTask;
import spectrum.SpectrumParams;

/** Three rings around the cover, widening with the low, middle and high bands. */
public class Pdfmdx13DrawTask extends SpectrumDrawTask {
    @Override
    protected void onDraw(Canvas canvas, SpectrumParams params, double[] levels, Paint paint) {
        Paint.Style style = paint.getStyle();
        // The style is saved above and restored after the loop, so whatever draws next with this
        // paint keeps its fill style.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        float base = params.getHalfCover() + SpectrumParams.MARGIN;
        for (int i = 0; i < 3; i++) {
            // Ring i starts i thirds out and moves up by its level: with a half span of 90 and
            // level 0.5, ring 1 sits 45 past base.
            float r = base + (i + band(levels, i, 3)) * params.getHalfMinSpan() / 3;
            canvas.drawCircle(params.getHalfWidth(), params.getHalfHeight(), r, paint);
        }
        paint.setStyle(style);
    }
}
