package palette;

import android.graphics.Bitmap;
import android.graphics.Color;

/** Finds the dominant colour of a picture, e.g. to tint a page after its cover. */
public final class ColorAnalyzer {

    private static final int HUE_BINS = 36;
    private static final float MIN_SATURATION = 0.15f;
    private static final float MIN_VALUE = 0.15f;

    private ColorAnalyzer() {
    }

    /**
     * The dominant colour as {hue, saturation, value}, read from the picture scaled to at most
     * sampleSize pixels a side. Grey, near-black pixels do not count towards a hue; a picture
     * without coloured pixels gives hue 0. An empty or unusable picture gives an empty array.
     */
    public static float[] getHsv(Bitmap bitmap, int sampleSize) {
        if (bitmap == null || bitmap.isRecycled() || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
            return new float[0];
        }
        Bitmap sample = bitmap;
        int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (sampleSize > 0 && longest > sampleSize) {
            float scale = (float) sampleSize / longest;
            sample = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        }
        int width = sample.getWidth();
        int height = sample.getHeight();
        int[] pixels = new int[width * height];
        sample.getPixels(pixels, 0, width, 0, 0, width, height);
        if (sample != bitmap) {
            sample.recycle();
        }
        float[] weights = new float[HUE_BINS];
        float[] hueSums = new float[HUE_BINS];
        float[] saturationSums = new float[HUE_BINS];
        float[] valueSums = new float[HUE_BINS];
        float[] hsv = new float[3];
        for (int pixel : pixels) {
            if (Color.alpha(pixel) < 128) {
                continue;
            }
            Color.colorToHSV(pixel, hsv);
            if (hsv[1] < MIN_SATURATION || hsv[2] < MIN_VALUE) {
                continue;
            }
            int bin = Math.min(HUE_BINS - 1, (int) (hsv[0] / 360f * HUE_BINS));
            float weight = hsv[1] * hsv[2];
            weights[bin] += weight;
            hueSums[bin] += hsv[0] * weight;
            saturationSums[bin] += hsv[1] * weight;
            valueSums[bin] += hsv[2] * weight;
        }
        int best = -1;
        for (int i = 0; i < HUE_BINS; i++) {
            if (weights[i] > 0 && (best < 0 || weights[i] > weights[best])) {
                best = i;
            }
        }
        if (best < 0) {
            return new float[]{0f, 0f, 0f};
        }
        return new float[]{hueSums[best] / weights[best], saturationSums[best] / weights[best],
                valueSums[best] / weights[best]};
    }
}
