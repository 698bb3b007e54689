/*
 * Draws 36 particles around the view's center as circles or rotated squares, and advances each one
 * every frame by the treble level and the cover's half size. Each particle fades with its
 * remaining life, and a spent one is restarted. The list lasts across frames and is filled on the
 * first draw.
 */
package cn.zenrevik.ui.spectrum.drawtask;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

import particle.Particle;
import spectrum.SpectrumParams;
import spectrum.SpectrumRenderer;

/** Particles flying out from the cover, faster with the treble; a spent one starts again. */
public class Pdfmdx15DrawTask extends SpectrumDrawTask {
    private static final float SPEED = 2f;
    private final List<Particle> particles = new ArrayList<>();

    @Override
    protected void onDraw(Canvas canvas, SpectrumParams params, double[] levels, Paint paint) {
        // This runs on the first frame only, and later frames reuse the same particle objects.
        if (particles.isEmpty()) {
            SpectrumRenderer.fillParticles(particles, 36, SPEED);
        }
        float cx = params.getHalfWidth();
        float cy = params.getHalfHeight();
        float level = SpectrumRenderer.getTrebleLevel();
        // The alpha that draw() set is kept here so each particle's life scales it, and it is
        // restored after the loop.
        int alpha = paint.getAlpha();
        for (Particle particle : particles) {
            particle.advance(params.getHalfCover(), level);
            if (particle.isSpent()) {
                SpectrumRenderer.resetParticle(particle, SPEED);
                // A particle restarted this frame is not drawn until the next frame.
                continue;
            }
            paint.setAlpha((int) (alpha * particle.getLife()));
            float x = SpectrumRenderer.computeX(particle, cx, cy);
            float y = SpectrumRenderer.computeY(particle, cx, cy);
            float half = particle.getSize() / 2f;
            if (particle.getShape() == 0) {
                canvas.drawCircle(x, y, half, paint);
            } else {
                canvas.save();
                canvas.rotate(particle.getRotation(), x, y);
                canvas.drawRect(x - half, y - half, x + half, y + half, paint);
                canvas.restore();
            }
        }
        paint.setAlpha(alpha);
    }
}
