/*
 * Draws 32 equal bars side by side across the full width, each rising from the bottom edge to a
 * height set by its band level.
 */
package spectrumtask;

import android.graphics.Canvas;
import android.graphics.Paint;

import cn.zenrevik.ui.spectrum.drawtask.SpectrumDrawTask;
import spectrum.SpectrumParams;

/** Bars standing on the bottom edge across the view. */
public class DefaultDrawTask extends SpectrumDrawTask {
    @Override
    protected void onDraw(Canvas canvas, SpectrumParams params, double[] levels, Paint paint) {
        int count = 32;
        // Width less the 31 gaps, shared by 32 bars: 640 wide with spacing 4 gives (640 - 124) /
        // 32 = 16.125 per bar.
        float width = (params.getWidth() - params.getSpacing() * (count - 1)) / (float) count;
        for (int i = 0; i < count; i++) {
            float left = i * (width + params.getSpacing());
            // A level of 1 puts the top at 0, a full-height bar; 0 puts it at the bottom, so no
            // bar shows.
            float top = params.getHeight() * (1 - band(levels, i, count));
            canvas.drawRect(left, top, left + width, params.getHeight(), paint);
        }
    }
}
