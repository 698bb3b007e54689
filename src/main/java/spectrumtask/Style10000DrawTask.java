/*
 * Draws 32 bars across the width, each centred on the middle line and reaching the band level
 * times half the height above and below it.
 */
package spectrumtask;

import android.graphics.Canvas;
import android.graphics.Paint;

import cn.zenrevik.ui.spectrum.drawtask.SpectrumDrawTask;
import spectrum.SpectrumParams;

/** Bars mirrored about the middle line, up and down. */
public class Style10000DrawTask extends SpectrumDrawTask {
    @Override
    protected void onDraw(Canvas canvas, SpectrumParams params, double[] levels, Paint paint) {
        int count = 32;
        float width = params.getWidth() / (float) count;
        float mid = params.getHalfHeight();
        for (int i = 0; i < count; i++) {
            float half = band(levels, i, count) * mid;
            // At height 400, a band of 0.5 spans y 100 to 300; the 1-pixel inset keeps bars apart.
            canvas.drawRect(i * width + 1, mid - half, (i + 1) * width - 1, mid + half, paint);
        }
    }
}
