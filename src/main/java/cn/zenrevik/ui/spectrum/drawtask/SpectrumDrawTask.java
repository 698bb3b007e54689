package cn.zenrevik.ui.spectrum.drawtask;

import android.graphics.Canvas;
import android.graphics.Paint;

import spectrum.SpectrumParams;

/**
 * One spectrum style: draws a frame of band levels (each 0..1) into the view that SpectrumParams
 * describes, around the cover in its middle. Draw mode 1 draws outlines, 0 filled shapes.
 */
public abstract class SpectrumDrawTask {
    protected int drawMode;

    public void setDrawMode(int drawMode) {
        this.drawMode = drawMode;
    }

    public void draw(Canvas canvas, SpectrumParams params, double[] levels, Paint paint) {
        paint.setStyle(drawMode == 1 ? Paint.Style.STROKE : Paint.Style.FILL);
        paint.setAlpha(params.getAlphaValue());
        onDraw(canvas, params, levels, paint);
    }

    protected abstract void onDraw(Canvas canvas, SpectrumParams params, double[] levels, Paint paint);

    /** The level of band i of count bands: the mean of its share of the levels. */
    protected static float band(double[] levels, int i, int count) {
        if (levels == null || levels.length == 0) {
            return 0f;
        }
        int from = i * levels.length / count;
        int to = Math.max(from + 1, (i + 1) * levels.length / count);
        double sum = 0;
        for (int k = from; k < to && k < levels.length; k++) {
            sum += levels[k];
        }
        return (float) (sum / (to - from));
    }

    /** count bars standing out from the cover's edge, outward by up to span. */
    protected static void drawRadialBars(Canvas canvas, SpectrumParams params, double[] levels, Paint paint, int count, boolean inward) {
        float cx = params.getHalfWidth();
        float cy = params.getHalfHeight();
        float base = params.getHalfCover() + SpectrumParams.MARGIN;
        float span = params.getHalfMinSpan();
        for (int i = 0; i < count; i++) {
            double a = Math.PI * 2 * i / count;
            float length = band(levels, i, count) * span;
            float r0 = inward ? base - length : base;
            float r1 = inward ? base : base + length;
            canvas.drawLine(cx + (float) (r0 * Math.cos(a)), cy + (float) (r0 * Math.sin(a)),
                    cx + (float) (r1 * Math.cos(a)), cy + (float) (r1 * Math.sin(a)), paint);
        }
    }
}
