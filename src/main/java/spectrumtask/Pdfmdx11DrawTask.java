/*
 * Sets a 3-pixel stroke on the given paint, then leaves the drawing to drawRadialBars with 90 and
 * false.
 */
package spectrumtask;

import android.graphics.Canvas;
import android.graphics.Paint;

import cn.zenrevik.ui.spectrum.drawtask.SpectrumDrawTask;
import spectrum.SpectrumParams;

/** Thin bars standing out around the cover. */
public class Pdfmdx11DrawTask extends SpectrumDrawTask {
    @Override
    protected void onDraw(Canvas canvas, SpectrumParams params, double[] levels, Paint paint) {
        paint.setStrokeWidth(3);
        drawRadialBars(canvas, params, levels, paint, 90, false);
    }
}
