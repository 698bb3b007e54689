/*
 * Draws 16 columns across the view's width, each a stack of blocks one twelfth of the view's
 * height, rising from the bottom edge.
 */
package spectrumtask;

import android.graphics.Canvas;
import android.graphics.Paint;

import cn.zenrevik.ui.spectrum.drawtask.SpectrumDrawTask;
import spectrum.SpectrumParams;

/** Columns of stacked blocks on the bottom edge, one block per step of level. */
public class Pdfmdx17DrawTask extends SpectrumDrawTask {
    @Override
    protected void onDraw(Canvas canvas, SpectrumParams params, double[] levels, Paint paint) {
        int count = 16;
        int rows = 12;
        float width = params.getWidth() / (float) count;
        float height = params.getHeight() / (float) rows;
        for (int i = 0; i < count; i++) {
            // The band level times 12, rounded, is the block count: a level of 0.5 gives 6 blocks,
            // and 0.54 gives round(6.48), also 6.
            int blocks = Math.round(band(levels, i, count) * rows);
            for (int j = 0; j < blocks; j++) {
                float bottom = params.getHeight() - j * height;
                // The 2-pixel inset on every side leaves gaps between blocks and between columns.
                canvas.drawRect(i * width + 2, bottom - height + 2, (i + 1) * width - 2, bottom - 2, paint);
            }
        }
    }
}
