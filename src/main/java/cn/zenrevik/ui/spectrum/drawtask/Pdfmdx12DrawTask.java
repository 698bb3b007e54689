/*
 * Draws 48 dots evenly spaced on a circle just outside the cover, each growing with the mean level
 * of its share of the bands.
 */
package cn.zenrevik.ui.spectrum.drawtask;

import android.graphics.Canvas;
import android.graphics.Paint;

import spectrum.SpectrumParams;

/** A ring of dots around the cover, each growing with its band. */
public class Pdfmdx12DrawTask extends SpectrumDrawTask {
    @Override
    protected void onDraw(Canvas canvas, SpectrumParams params, double[] levels, Paint paint) {
        int count = 48;
        float r = params.getHalfCover() + SpectrumParams.MARGIN * 2;
        for (int i = 0; i < count; i++) {
            double a = Math.PI * 2 * i / count;
            // A silent band gives a dot of radius 2, and a band at level 1 adds a full MARGIN to
            // that radius.
            float dot = 2 + band(levels, i, count) * SpectrumParams.MARGIN;
            canvas.drawCircle(params.getHalfWidth() + (float) (r * Math.cos(a)), params.getHalfHeight() + (float) (r * Math.sin(a)), dot, paint);
        }
    }
}
