/*
 * Static helpers for a spectrum visualisation. They spawn particles and reset them from random
 * patterns, turn a particle's angle and radius into canvas coordinates, and clear the canvas in
 * one of three modes. They also turn interleaved FFT output into bass, mid and treble levels plus
 * a per-bin gain array. All state is static and shared by every caller: the Random is created
 * lazily, and the magnitudes and smoothed buffers are reused between calls, so an array returned
 * by computeSpectrum is overwritten by the next call.
 */
package spectrum;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import cn.zenrevik.base.util.DensityUtil;
import cn.zenrevik.base.util.MathUtils;

import java.util.List;
import java.util.Random;

import particle.Particle;

public class SpectrumRenderer {

	private static float bassLevel;
	private static float midLevel;
	private static float trebleLevel;

	public static Paint clearPaint;

	public static RectF bounds;

	static {
		clearPaint = new Paint();
		clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		clearPaint.setColor(Color.TRANSPARENT);
		bounds = new RectF();
	}

	private static Random random;
	
	/**
	 * Each particle receives one of these rows at random, through Particle.fromPattern or
	 * setPattern.
	 */
	private static float[][] patterns = new float[][] { { 0, 0, 30, 0, 0, 40 }, { 0, 0, 40, 0, 0, 40 }, { 0, 0, 60, 0, 0, 30 } };

	/**
	 * Evenly spaced base angles plus a random 0–359 degree offset, taken modulo 360: with count 4
	 * the spacing is 90, so particle 2 starts from 180. Sizes are 12–14 and shapes 0 or 1. If
	 * fromPattern returns null, that particle is skipped, so the list can grow by fewer than
	 * count.
	 */
	public static void fillParticles(List<Particle> particles, int count, float speed) {
		if (random == null) {
			random = new Random();
		}

		float space = MathUtils.divide(360.0F, count);
		for (int i = 0; i < count; i++) {
			Particle particle = Particle.fromPattern(patterns[random.nextInt(patterns.length)]);
			if (particle != null) {
				particle.setSize(random.nextInt(3) + 12);
				particle.setRotation(Math.abs(random.nextFloat() * 360));
				particle.setShape(random.nextInt(2));
				particle.setType(0);
				particle.setSpeed(speed);
				particle.setAngle((i * space + random.nextInt(360)) % 360);
				particles.add(particle);
			}
		}
	}

	private static boolean clearBackground = true;

	private static boolean clearWithMode = true;

	/**
	 * The first branch erases pixels with PorterDuff CLEAR. The third fills the whole canvas with
	 * clearPaint, whose CLEAR xfermode erases the pixels it covers.
	 */
	public static void draw(Canvas canvas) {
		if (clearBackground && clearWithMode) {
			canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		} else if (clearBackground) {
			canvas.drawColor(Color.TRANSPARENT);
		} else {
			bounds.set(0, 0, canvas.getWidth(), canvas.getHeight());
			clipDraw(canvas, bounds);
		}

	}

	private static void clipDraw(Canvas canvas, RectF rect) {
		// Skips a zero-sized canvas, for example one that has not been laid out yet.
		if (rect.width() <= 0 || rect.height() <= 0) {
			return;
		}

		canvas.drawRect(rect, clearPaint);
	}

	public static float getTrebleLevel() {

		return trebleLevel < 0 ? 0 : trebleLevel;
	}

	// 可视化相关数据===========================================================================================
	private static double[] magnitudes;
	private static double[] smoothed;

	/**
	 * Converts polar to canvas coordinates with the angle in degrees: at 90 degrees and radius 10,
	 * x stays at xoffset because cos 90° is 0.
	 */
	public static float computeX(Particle particle, float xoffset, float yoffset) {
		return (float) (xoffset + particle.getRadius() * Math.cos(particle.getAngle() * Math.PI / 180));
	}

	/**
	 * At 90 degrees and radius 10, y lands 10 below yoffset, because canvas y grows downward.
	 */
	public static float computeY(Particle particle, float xoffset, float yoffset) {
		return (float) (yoffset + particle.getRadius() * Math.sin(particle.getAngle() * Math.PI / 180));
	}

	public static double[] computeSpectrum(double[] spectrum) {
		if (spectrum == null) {
			return null;
		}
		// The input holds real and imaginary parts interleaved, and only the first half of the
		// array is read: a length of 1024 gives n = 256 bins built from indices 0 to 511.
		int n = spectrum.length / 2 / 2;
		if (magnitudes == null || magnitudes.length != n) {
			magnitudes = new double[n + 1];
		}
		float bassSum = 0;
		float trebleSum = 0;
		float midSum = 0;
		bassLevel = 0;
		midLevel = 0;
		trebleLevel = 0;
		int bassBins = 0;
		int midBins = 0;
		// 根据频率FFT值计算对应频段的大小
		for (int k = 0, i = 0; i < n; i++, k += 2) {
			magnitudes[i] = (float) Math.hypot(spectrum[k], spectrum[k + 1]);
			float amplitude = (float) (magnitudes[i] * magnitudes[i]);
			// The bands are bins 2–350 for treble, 2–31 for bass and 48–190 for mid. Bins at or
			// above n are never visited, so a short input can leave the bass or mid band with no
			// bins and that level at 0.
			if (i > 1 && i < 351) {
				trebleSum += amplitude;
			}
			if (i > 1 && i < 32) {
				bassSum += amplitude;
				bassBins++;
			}
			if (i > 47 && i < 191) {
				midSum += amplitude;
				midBins++;
			}
		}

		// 低频
		if (bassBins > 0) {
			// The mean power is square-rooted to an RMS value, expressed in dB relative to 32768,
			// then shifted and scaled by 127: 0 dB maps to 1 and -127 dB maps to 0.
			bassLevel = (127 + (float) (20 * Math.log10((float) Math.sqrt(MathUtils.divide(bassSum, bassBins)) / 32768.0F))) / 127;
		}
		// 中频
		if (midBins > 0) {
			float value = (float) Math.sqrt(MathUtils.divide(midSum, midBins));
			midLevel = (127 + (float) (20 * Math.log10(MathUtils.divide(value, 32768.0f)))) / 127;
		}
		// 高频
		trebleLevel = (127 + (float) (20 * Math.log10(trebleSum / 32768.0F))) / 127;
		if (smoothed == null || smoothed.length != n + 1) {
			smoothed = new double[n + 1];
		}

		// 求对应的增益大小并保存结果
		for (int i = 0; i < n; i++) {
			// Each bin's magnitude in dB relative to 32768, plus 100, divided by 100: a magnitude
			// of 327.68 is -40 dB, giving 0.6.
			double gain = (100 + 20 * Math.log10(magnitudes[i] / 32768)) / 100;
			// Only gains strictly between 0 and 1 are kept; anything else becomes 0. A full-scale
			// magnitude of 32768 gives a gain of exactly 1 and is stored as 0.
			smoothed[i] = (gain > 0 ? gain : 0) < 1 ? (gain > 0 ? gain : 0) : 0;
		}

		return smoothed;
	}

	public static double[] getSpectrum(double[] spectrum) {
		return computeSpectrum(spectrum);
	}

	/**
	 * Reinitialises a particle for reuse. Unlike fillParticles, the angle here is fully random
	 * rather than spaced out, and the type is left unchanged.
	 */
	public static void resetParticle(Particle particle, float speed) {
		if (random == null) {
			random = new Random();
		}
		particle.setPattern(patterns[random.nextInt(patterns.length)]);
		particle.setSpeed(speed);
		particle.setRotation(Math.abs(random.nextFloat() * 360));
		particle.setSize(random.nextInt(3) + 12);
		particle.setShape(random.nextInt(2));
		particle.setAngle(Math.abs(random.nextInt(360)));
	}

	/**
	 * Selects the branch that draw takes: both flags true uses the CLEAR mode, clearBackground
	 * alone uses plain drawColor, and false uses the clearPaint rectangle.
	 */
	public static void setClearMode(boolean clearBackground, boolean clearWithMode) {
		SpectrumRenderer.clearBackground = clearBackground;
		SpectrumRenderer.clearWithMode = clearWithMode;
	}

	private static int sampleCount = DensityUtil.dp(50.0F);

}
