/*
 * Draws 8 concentric stroked arcs around the cover, each MARGIN further out than the last, then
 * puts back the style of the caller's paint.
 */
package spectrumtask;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import cn.zenrevik.ui.spectrum.drawtask.SpectrumDrawTask;
import spectrum.SpectrumParams;

/** Arcs around the cover whose sweep grows with their band. */
public class Pdfmdx18DrawTask extends SpectrumDrawTask {
    /**
     * Reused for every ring, so drawing makes no new RectF.
     */
    private final RectF oval = new RectF();

    @Override
    protected void onDraw(Canvas canvas, SpectrumParams params, double[] levels, Paint paint) {
        Paint.Style style = paint.getStyle();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6);
        int count = 8;
        for (int i = 0; i < count; i++) {
            float r = params.getHalfCover() + SpectrumParams.MARGIN * (i + 1);
            oval.set(params.getHalfWidth() - r, params.getHalfHeight() - r, params.getHalfWidth() + r, params.getHalfHeight() + r);
            // Each arc starts 45 degrees further round than the last and sweeps 20 degrees plus
            // the band times 320, so a band of 0.5 sweeps 180 degrees.
            canvas.drawArc(oval, i * 45f, 20 + band(levels, i, count) * 320, false, paint);
        }
        paint.setStyle(style);
    }
}
