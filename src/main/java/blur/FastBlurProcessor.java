/*
 * Produces a blurred, shrunken copy of a bitmap. It scales the source down by SCALE and reads the
 * pixels into an array. It then runs three pairs of box-blur passes, each row pass writing into a
 * second buffer and each column pass writing back. The final values therefore end in the first
 * array, which goes into the small bitmap.
 */
package blur;

import android.graphics.Bitmap;

/**
 * Blurs a picture on the CPU: it is scaled down, then three box-blur passes each way give a
 * near-Gaussian blur. The result is the small blurred picture; a view showing it scales it up.
 */
public class FastBlurProcessor {

    /**
     * The factor for both shrinking and the radius, so a 1000x600 source becomes 250x150.
     */
    private static final int SCALE = 4;

    /** A new blurred bitmap, or null when the source cannot be read. */
    public Bitmap blur(Bitmap source, float radius) {
        if (source == null || source.isRecycled() || source.getWidth() <= 0 || source.getHeight() <= 0) {
            return null;
        }
        int width = Math.max(1, source.getWidth() / SCALE);
        int height = Math.max(1, source.getHeight() / SCALE);
        Bitmap scaled = Bitmap.createScaledBitmap(source, width, height, true);
        // The scaled bitmap can be the source itself, as a 1x1 source gives 1x1, or can be
        // immutable. A mutable ARGB_8888 copy keeps the caller's bitmap unchanged, and that copy
        // may be null.
        Bitmap result = scaled.isMutable() && scaled != source ? scaled : scaled.copy(Bitmap.Config.ARGB_8888, true);
        if (result == null) {
            return null;
        }
        // The radius is scaled too and kept at least 1. For example, 10 becomes round(2.5) = 3,
        // and 2 becomes 1.
        int r = Math.max(1, Math.round(radius / SCALE));
        int[] pixels = new int[width * height];
        result.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] buffer = new int[pixels.length];
        // Each pair ends with its result back in pixels, which is the array setPixels reads.
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, buffer, width, height, r, true);
            boxBlur(buffer, pixels, width, height, r, false);
        }
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /** One box-blur pass along rows (horizontal) or columns, edges repeated. */
    private static void boxBlur(int[] in, int[] out, int width, int height, int radius, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        // Each output pixel averages this many pixels. Sums stay within 255 times window per
        // channel, and integer division truncates.
        int window = radius * 2 + 1;
        for (int line = 0; line < lines; line++) {
            int a = 0;
            int red = 0;
            int green = 0;
            int blue = 0;
            // This seeds the running sums for position 0, and clamping repeats the edge pixel for
            // negative offsets.
            for (int i = -radius; i <= radius; i++) {
                int p = in[index(line, clamp(i, length), width, horizontal)];
                // The unsigned shift gives alpha as 0 to 255, where a signed shift would turn high
                // alpha values negative.
                a += p >>> 24;
                red += (p >> 16) & 0xFF;
                green += (p >> 8) & 0xFF;
                blue += p & 0xFF;
            }
            for (int i = 0; i < length; i++) {
                out[index(line, i, width, horizontal)] = ((a / window) << 24) | ((red / window) << 16)
                        | ((green / window) << 8) | (blue / window);
                // This slides the window one step: it drops the pixel at i - radius and adds the
                // one at i + radius + 1, both clamped to the line. Each line therefore costs
                // O(length) whatever the radius.
                int leaving = in[index(line, clamp(i - radius, length), width, horizontal)];
                int entering = in[index(line, clamp(i + radius + 1, length), width, horizontal)];
                a += (entering >>> 24) - (leaving >>> 24);
                red += ((entering >> 16) & 0xFF) - ((leaving >> 16) & 0xFF);
                green += ((entering >> 8) & 0xFF) - ((leaving >> 8) & 0xFF);
                blue += (entering & 0xFF) - (leaving & 0xFF);
            }
        }
    }

    private static int clamp(int i, int length) {
        return i < 0 ? 0 : i >= length ? length - 1 : i;
    }

    /**
     * Pixels are stored by rows. For a column pass, i is the row and line is the column.
     */
    private static int index(int line, int i, int width, boolean horizontal) {
        return horizontal ? line * width + i : i * width + line;
    }
}
