package spectrumtask;

import android.graphics.Canvas;
import android.graphics.Paint;

import cn.zenrevik.ui.spectrum.drawtask.SpectrumDrawTask;
import spectrum.SpectrumParams;

/** Thick bars reaching in towards the cover from around it. */
public class Pdfmdx16DrawTask extends SpectrumDrawTask {
    @Override
    protected void onDraw(Canvas canvas, SpectrumParams params, double[] levels, Paint paint) {
        paint.setStrokeWidth(8);
        drawRadialBars(canvas, params, levels, paint, 36, true);
    }
}
