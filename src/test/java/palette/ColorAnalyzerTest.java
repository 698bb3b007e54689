/*
 * Checks ColorAnalyzer's dominant-hue pick and FastBlurProcessor's blur on small generated
 * bitmaps.
 */
package palette;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import blur.FastBlurProcessor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ColorAnalyzerTest {

    @Test
    public void dominantHueIsTheLargestColouredArea() {
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        // A 10-column red strip covers a quarter of the 40 by 40 image and blue covers the other
        // three quarters. The dominant hue should therefore be blue's 240 degrees, within 1.
        for (int x = 0; x < 10; x++) {
            for (int y = 0; y < 40; y++) {
                bitmap.setPixel(x, y, Color.RED);
            }
        }
        float[] hsv = ColorAnalyzer.getHsv(bitmap, 100);
        assertEquals(240f, hsv[0], 1f);
        // A null bitmap gives an empty array rather than an exception.
        assertEquals(0, ColorAnalyzer.getHsv(null, 100).length);
    }

    @Test
    public void blurAveragesNeighbours() {
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLACK);
        for (int y = 0; y < 64; y++) {
            for (int x = 32; x < 64; x++) {
                bitmap.setPixel(x, y, Color.WHITE);
            }
        }
        Bitmap blurred = new FastBlurProcessor().blur(bitmap, 16f);
        // The centre pixel at x 32 sits on the first white column. A blur radius of 16 mixes in
        // black from the left, so its red channel falls between black and white.
        int edge = Color.red(blurred.getPixel(blurred.getWidth() / 2, blurred.getHeight() / 2));
        // the sharp black/white edge becomes a grey ramp
        assertEquals(true, edge > 20 && edge < 235);
    }
}
