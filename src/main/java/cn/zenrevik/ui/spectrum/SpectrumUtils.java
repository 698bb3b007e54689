/*
 * Builds a full-size SpectrumView inside the page's layout_spectrum frame and draws it in two
 * layers: the cover bitmap centred in the view, then the selected style's draw task over it using
 * the smoothed levels. The page feeds FFT frames through updateFFT, which keeps them only between
 * play and pause; setCover, resetCover and setColor change what is drawn and redraw at once. Style
 * id and index are stored as separate preferences, and after setSelectedId an open page changes
 * style only once applySpectrum is called again.
 */
package cn.zenrevik.ui.spectrum;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import cn.zenrevik.ui.spectrum.drawtask.SpectrumDrawTask;
import prefs.PreferenceStore;
import spectrum.ArraySmoother;
import spectrum.SpectrumParams;
import spectrum.SpectrumRenderer;

/**
 * The spectrum of the playing page: a view in the page's spectrum frame that draws the selected
 * spectrum style from the player's FFT frames around the cover. The selection is kept in the
 * settings ("appconfig" key_spectrum_id); "pdfmdx0" is no spectrum, so no FFT frames are needed.
 */
public class SpectrumUtils {
    private static final String SECTION = "appconfig";
    private static final String NONE = "pdfmdx0";

    private final SpectrumParams params = new SpectrumParams();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final SpectrumView view;
    private SpectrumDrawTask task;
    private Bitmap cover;
    private double[] levels;
    private boolean playing;

    public static void setSelectedId(String id) {
        PreferenceStore.putString(SECTION, "key_spectrum_id", id, true);
    }

    private static String getSelectedId() {
        // With nothing saved the default is the no-spectrum id, so isFFTEnabled starts out false.
        return PreferenceStore.getString(SECTION, "key_spectrum_id", NONE);
    }

    public static void setSelectedIndex(int index) {
        PreferenceStore.putInt(SECTION, "key_spectrum_index", index, true);
    }

    public static int getSelectedIndex() {
        return PreferenceStore.getInt(SECTION, "key_spectrum_index", 0);
    }

    public static boolean isFFTEnabled() {
        return !NONE.equals(getSelectedId());
    }

    public SpectrumUtils(View root) {
        view = new SpectrumView(root.getContext());
        // Without that frame the view is still created and fed but never attached, so nothing is
        // shown.
        ViewGroup frame = root.findViewById(R.id.layout_spectrum);
        if (frame != null) {
            frame.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        paint.setColor(Color.WHITE);
        applySpectrum();
    }

    /** Takes up the selected style. */
    public void applySpectrum() {
        params.setStyle(getSelectedId());
        // The task is created anew on each call, so drawing always uses the one for the latest
        // style.
        task = params.createDrawTask();
        view.invalidate();
    }

    /** A new FFT frame (interleaved pairs); dropped while paused. */
    public void updateFFT(double[] left, double[] right) {
        // A paused state or a null spectrum drops the frame without a redraw.
        double[] spectrum = playing ? SpectrumRenderer.getSpectrum(left) : null;
        if (spectrum == null) {
            return;
        }
        // levels is reallocated only when the frame length changes, so it always matches the
        // latest spectrum's length and keeps its values between frames of the same size.
        if (levels == null || levels.length != spectrum.length) {
            levels = new double[spectrum.length];
        }
        ArraySmoother.smooth(spectrum, levels, spectrum.length);
        // postInvalidate, unlike the invalidate used by the other setters, may be called off the
        // UI thread.
        view.postInvalidate();
    }

    public void play() {
        playing = true;
    }

    public void pause() {
        playing = false;
    }

    public void setCover(Bitmap bitmap) {
        cover = bitmap;
        view.invalidate();
    }

    /** Back to no cover picture and the plain colour. */
    public void resetCover() {
        cover = null;
        paint.setColor(Color.WHITE);
        view.invalidate();
    }

    public void setColor(int color) {
        paint.setColor(color);
        view.invalidate();
    }

    public void release() {
        // Pausing first stops any later frame from being kept once the view has left its parent.
        pause();
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    private class SpectrumView extends View {
        private final RectF coverRect = new RectF();

        SpectrumView(Context context) {
            super(context);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            params.setSize(w, h);
            // The cover takes half of the smaller side: an 800x480 view gets a cover size of 240.
            params.setCoverSize(Math.min(w, h) / 2);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Cover first, spectrum last, so the spectrum is drawn over the picture.
            if (cover != null) {
                float half = params.getHalfCover();
                coverRect.set(params.getHalfWidth() - half, params.getHalfHeight() - half,
                        params.getHalfWidth() + half, params.getHalfHeight() + half);
                canvas.drawBitmap(cover, null, coverRect, null);
            }
            if (task != null) {
                task.draw(canvas, params, levels, paint);
            }
        }
    }
}
