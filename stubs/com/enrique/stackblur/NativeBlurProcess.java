// Stand-in for the stack-blur library's native blur: a real blur of the bitmap, done in Java by three box-blur passes.
package com.enrique.stackblur;

import android.graphics.Bitmap;

public final class NativeBlurProcess {
    private NativeBlurProcess() {
    }

    /**
     * Returns a blurred copy, or null when there is nothing to blur.
     */
    public static Bitmap blur(Bitmap original, float radius) {
        if (original == null || original.isRecycled() || original.getWidth() == 0 || original.getHeight() == 0) {
            return null;
        }
        int width = original.getWidth();
        int height = original.getHeight();
        // Unlike the library's stack blur, which uses the radius directly, three box passes of
        // half-width r are run here. For example, radius 10 gives r = 3 (a window of 7), and any
        // radius under 4.5 gives r = 1.
        int r = Math.max(1, Math.round(radius / 3f));
        int[] pixels = new int[width * height];
        int[] buffer = new int[width * height];
        original.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, buffer, width, height, r, true);
            boxBlur(buffer, pixels, width, height, r, false);
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * Averages each channel over a window of 2r+1 pixels along rows (or columns), clamping at the
     * edges.
     */
    private static void boxBlur(int[] in, int[] out, int width, int height, int r, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        int window = 2 * r + 1;
        for (int line = 0; line < lines; line++) {
            int a = 0, red = 0, green = 0, blue = 0;
            for (int i = -r; i <= r; i++) {
                int p = in[index(line, clamp(i, length), width, horizontal)];
                a += p >>> 24;
                red += (p >> 16) & 0xff;
                green += (p >> 8) & 0xff;
                blue += p & 0xff;
            }
            for (int i = 0; i < length; i++) {
                out[index(line, i, width, horizontal)] = ((a / window) << 24) | ((red / window) << 16)
                        | ((green / window) << 8) | (blue / window);
                int add = in[index(line, clamp(i + r + 1, length), width, horizontal)];
                int drop = in[index(line, clamp(i - r, length), width, horizontal)];
                a += (add >>> 24) - (drop >>> 24);
                red += ((add >> 16) & 0xff) - ((drop >> 16) & 0xff);
                green += ((add >> 8) & 0xff) - ((drop >> 8) & 0xff);
                blue += (add & 0xff) - (drop & 0xff);
            }
        }
    }

    private static int clamp(int i, int length) {
        return i < 0 ? 0 : (i >= length ? length - 1 : i);
    }

    private static int index(int line, int i, int width, boolean horizontal) {
        return horizontal ? line * width + i : i * width + line;
    }
}
