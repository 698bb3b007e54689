/*
 * Turns a hue, or the hue taken from a cover bitmap, into a pair of top-to-bottom colours and
 * drawables for themed backgrounds. getHueColors is the core: it buckets the hue into a colour
 * family and takes that family's high (top) and low (bottom) saturation and value from VisionColor
 * for dark or light mode, keeping the hue itself. The drawable builders start from the skin
 * colours of createDefaultGradientDrawable and overwrite them with those two colours, except that
 * the gradient builders keep the skin defaults for hue 0. The bitmap paths read HSV through
 * ColorAnalyzer.getHsv and fall back to skin colours when no positive hue comes out.
 */
package cn.zenrevik.kwmusiccar.util;

import logging.Logger;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

import app.skin.SkinManager;

import cn.zenrevik.kwmusiccarfxxxxxxx.R;

import vision.VisionDrawable;

import palette.ColorAnalyzer;
import palette.HsvColor;

public class VisionUtil {

    /**
     * Each constant holds the saturation and value for one gradient stop. No hue is stored, so one
     * constant serves every hue in its family. Dark high stops sit near mid value, dark low stops
     * near black, and light stops mostly use full value with low saturation. The dark default
     * family has saturation 0, so it comes out grey whatever the hue.
     */
    public enum VisionColor {
        DARK_HIGH_RED(0.65f, 0.5f),
        DARK_HIGH_ORANGE(0.73f, 0.48f),
        DARK_HIGH_YELLOW(0.75f, 0.5f),
        DARK_HIGH_GREEN(0.5f, 0.42f),
        DARK_HIGH_TURQUOISE(0.7f, 0.45f),
        DARK_HIGH_BLUE(0.6f, 0.6f),
        DARK_HIGH_VIOLET(0.52f, 0.54f),
        DARK_HIGH_WINE(0.56f, 0.48f),
        DARK_HIGH_DEFAULT(0.0f, 0.45f),
        DARK_LOW_RED(0.91f, 0.18f),
        DARK_LOW_ORANGE(0.9f, 0.15f),
        DARK_LOW_YELLOW(0.9f, 0.2f),
        DARK_LOW_GREEN(0.87f, 0.17f),
        DARK_LOW_TURQUOISE(0.85f, 0.14f),
        DARK_LOW_BLUE(0.78f, 0.2f),
        DARK_LOW_VIOLET(0.7f, 0.25f),
        DARK_LOW_WINE(0.75f, 0.15f),
        DARK_LOW_DEFAULT(0.0f, 0.15f),

        LIGHT_HIGH_RED(0.16f, 1f),
        LIGHT_HIGH_ORANGE(0.25f, 1f),
        LIGHT_HIGH_YELLOW(0.27f, 1f),
        LIGHT_HIGH_GREEN(0.26f, 1f),
        LIGHT_HIGH_TURQUOISE(0.25f, 1f),
        LIGHT_HIGH_BLUE(0.26f, 1f),
        LIGHT_HIGH_VIOLET(0.23f, 1f),
        LIGHT_HIGH_WINE(0.22f, 1f),
        LIGHT_HIGH_DEFAULT(0.12f, 0.85f),
        LIGHT_LOW_RED(0.08f, 1f),
        LIGHT_LOW_ORANGE(0.14f, 1f),
        LIGHT_LOW_YELLOW(0.14f, 1f),
        LIGHT_LOW_GREEN(0.14f, 1f),
        LIGHT_LOW_TURQUOISE(0.15f, 1f),
        LIGHT_LOW_BLUE(0.15f, 1f),
        LIGHT_LOW_VIOLET(0.13f, 1f),
        LIGHT_LOW_WINE(0.14f, 1f),
        LIGHT_LOW_DEFAULT(0.12f, 0.1f);


        private float saturation;
        private float value;

        VisionColor(float saturation, float value) {
            this.saturation = saturation;
            this.value = value;
        }
    }

    /**
     * 根据hsv的值获取到对应的颜色值
     *
     * @param h 范围为 0-360
     * @param s 范围为 0-1
     * @param v 范围为 0-1
     * @return 颜色值
     */
    public static int hsvToColor(float h, float s, float v) {
        // The single-argument Color.HSVToColor returns a fully opaque colour, so any translucency
        // has to come from the drawable's alpha.
        float[] hsv = new float[]{
                h, s, v
        };
        return Color.HSVToColor(hsv);
    }

    /**
     * 获取到线性渐变的渐变背景
     *
     * @param hue 范围为0-360
     * @return 返回一个线性渐变的drawable
     */
    public static GradientDrawable getHueGradientDrawable(boolean isDarkMode, float hue) {
        // Hue 0 returns the opaque skin default untouched. Any other hue gets the family colours
        // with alpha 204 (80%) in dark mode or 229 (about 90%) in light mode.
        GradientDrawable bgDrawable = createDefaultGradientDrawable(isDarkMode);
        if (hue == 0) {
            return bgDrawable;
        }
        int[] colors = getHueColors(isDarkMode, hue);
        bgDrawable.setColors(colors);
        bgDrawable.setAlpha(isDarkMode ? 204 : 229);
        return bgDrawable;
    }

    /**
     * 根据传入的值所有算出对应的颜色结果
     */
    public static int[] getHueColors(boolean isDarkMode, float hue) {
        int[] colors = new int[2];
        VisionColor[] visionColors = new VisionColor[2];
        // Hues at or beyond the ends of 0-360 use the default family. Red wraps around 0, covering
        // (329, 360) and (0, 20], and the other families take consecutive ranges with inclusive
        // upper bounds. Example: in dark mode, hue 200 falls in (190, 256], the blue family,
        // giving a top stop of HSV(200, 0.6, 0.6) and a bottom stop of HSV(200, 0.78, 0.2).
        if (hue <= 0 || hue >= 360) {
            visionColors[0] = isDarkMode ? VisionColor.DARK_HIGH_DEFAULT : VisionColor.LIGHT_HIGH_DEFAULT;
            visionColors[1] = isDarkMode ? VisionColor.DARK_LOW_DEFAULT : VisionColor.LIGHT_LOW_DEFAULT;
        } else if (hue > 329 || hue <= 20) {
            visionColors[0] = isDarkMode ? VisionColor.DARK_HIGH_RED : VisionColor.LIGHT_HIGH_RED;
            visionColors[1] = isDarkMode ? VisionColor.DARK_LOW_RED : VisionColor.LIGHT_LOW_RED;
        } else if (hue <= 40) {
            visionColors[0] = isDarkMode ? VisionColor.DARK_HIGH_ORANGE : VisionColor.LIGHT_HIGH_ORANGE;
            visionColors[1] = isDarkMode ? VisionColor.DARK_LOW_ORANGE : VisionColor.LIGHT_LOW_ORANGE;
        } else if (hue <= 75) {
            visionColors[0] = isDarkMode ? VisionColor.DARK_HIGH_YELLOW : VisionColor.LIGHT_HIGH_YELLOW;
            visionColors[1] = isDarkMode ? VisionColor.DARK_LOW_YELLOW : VisionColor.LIGHT_LOW_YELLOW;
        } else if (hue <= 155) {
            visionColors[0] = isDarkMode ? VisionColor.DARK_HIGH_GREEN : VisionColor.LIGHT_HIGH_GREEN;
            visionColors[1] = isDarkMode ? VisionColor.DARK_LOW_GREEN : VisionColor.LIGHT_LOW_GREEN;
        } else if (hue <= 190) {
            visionColors[0] = isDarkMode ? VisionColor.DARK_HIGH_TURQUOISE : VisionColor.LIGHT_HIGH_TURQUOISE;
            visionColors[1] = isDarkMode ? VisionColor.DARK_LOW_TURQUOISE : VisionColor.LIGHT_LOW_TURQUOISE;
        } else if (hue <= 256) {
            visionColors[0] = isDarkMode ? VisionColor.DARK_HIGH_BLUE : VisionColor.LIGHT_HIGH_BLUE;
            visionColors[1] = isDarkMode ? VisionColor.DARK_LOW_BLUE : VisionColor.LIGHT_LOW_BLUE;
        } else if (hue <= 295) {
            visionColors[0] = isDarkMode ? VisionColor.DARK_HIGH_VIOLET : VisionColor.LIGHT_HIGH_VIOLET;
            visionColors[1] = isDarkMode ? VisionColor.DARK_LOW_VIOLET : VisionColor.LIGHT_LOW_VIOLET;
        } else if (hue <= 329) {
            visionColors[0] = isDarkMode ? VisionColor.DARK_HIGH_WINE : VisionColor.LIGHT_HIGH_WINE;
            visionColors[1] = isDarkMode ? VisionColor.DARK_LOW_WINE : VisionColor.LIGHT_LOW_WINE;
        } else {
            Logger.d("VisionUtil", "getColorFromH error h = " + hue);
            visionColors[0] = isDarkMode ? VisionColor.DARK_HIGH_DEFAULT : VisionColor.LIGHT_HIGH_DEFAULT;
            visionColors[1] = isDarkMode ? VisionColor.DARK_LOW_DEFAULT : VisionColor.LIGHT_LOW_DEFAULT;
        }
        // Both stops reuse the input hue, and only saturation and value come from the table, so
        // colours within one family still follow the exact hue.
        colors[0] = hsvToColor(hue, visionColors[0].saturation, visionColors[0].value);
        colors[1] = hsvToColor(hue, visionColors[1].saturation, visionColors[1].value);
        return colors;
    }

    public static GradientDrawable createDefaultGradientDrawable(boolean isDarkMode) {
        // Uses the skin colours for the chosen mode at alpha 255; callers that have a hue replace
        // the colours on this same instance.
        GradientDrawable bgDrawable = new GradientDrawable();
        bgDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        bgDrawable.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
        bgDrawable.setColors(new int[]{
                SkinManager.getInstance().getColor(isDarkMode ? R.color.dark_high_default : R.color.light_high_default),
                SkinManager.getInstance().getColor(isDarkMode ? R.color.dark_low_default : R.color.light_low_default)
        });
        bgDrawable.setAlpha(255);
        return bgDrawable;
    }

    /**
     * Chooses colours the same way as getHueGradientDrawable but keeps the result fully opaque.
     */
    public static GradientDrawable getGradientDrawable(boolean isDarkMode, float hue) {
        GradientDrawable bgDrawable = createDefaultGradientDrawable(isDarkMode);
        if (hue == 0) {
            return bgDrawable;
        }
        int[] colors = getHueColors(isDarkMode, hue);
        bgDrawable.setColors(colors);
        bgDrawable.setAlpha(255);
        return bgDrawable;
    }

    public static VisionDrawable getVisionDrawableFromHue(boolean isDarkMode, float hue) {
        // Hue 0 is not short-circuited here. It lands in the default family, so in dark mode the
        // high and low colours come out grey at values 0.45 and 0.15. The HsvColor carries only
        // the hue, with saturation and value 0.
        VisionDrawable drawable = new VisionDrawable();
        GradientDrawable gradientDrawable = createDefaultGradientDrawable(isDarkMode);
        int[] colors = getHueColors(isDarkMode, hue);
        gradientDrawable.setColors(colors);
        gradientDrawable.setAlpha(isDarkMode ? 204 : 229);
        HsvColor hsvColor = new HsvColor(hue, 0, 0);
        drawable.setHsvColor(hsvColor);
        drawable.setHighColor(colors[0]);
        drawable.setLowColor(colors[1]);
        return drawable;
    }

    public static VisionDrawable getVisionDrawableFromBitmap(boolean isDarkMode, Bitmap bitmap) {
        VisionDrawable visionDrawable = new VisionDrawable();
        HsvColor hsvColor = new HsvColor(0, 0, 0);
        // These are the fallback colours. In dark mode the top colour is the skin's black rather
        // than dark_high_default, and the HsvColor stays all zeros.
        int highColor = SkinManager.getInstance().getColor(isDarkMode ? R.color.black : R.color.light_high_default);
        int lowColor = SkinManager.getInstance().getColor(isDarkMode ? R.color.dark_low_default : R.color.light_low_default);
        visionDrawable.setHighColor(highColor);
        visionDrawable.setLowColor(lowColor);
        // The defaults are kept in three cases: a null bitmap, an empty HSV result, or a hue of 0
        // or below.
        if (bitmap == null) {
            Logger.w("VisionUtil", "getVisionDrawable bitmap is null !");
            visionDrawable.setHsvColor(hsvColor);
            return visionDrawable;
        }
        float[] hsv = ColorAnalyzer.getHsv(bitmap, 100);
        if (hsv.length == 0) {
            Logger.w("VisionUtil", "getVisionDrawable hsv length is 0 !");
            visionDrawable.setHsvColor(hsvColor);
            return visionDrawable;
        }
        if (hsv[0] <= 0) {
            Logger.w("VisionUtil", "getVisionDrawable hsv is 0 !");
            visionDrawable.setHsvColor(hsvColor);
            return visionDrawable;
        }
        // 优先从HUE值中获取到VisionDrawable
        visionDrawable = getVisionDrawableFromHue(isDarkMode, hsv[0]);
        hsvColor.setHue(hsv[0]);
        visionDrawable.setHsvColor(hsvColor);
        return visionDrawable;
    }

    /**
     * The cover's colours for the now-playing page: its dominant colour, and the top colour of
     * the hue gradient for the spectrum. A cover without a hue gives 0 for both.
     */
    public static vision.VisionColor extractVisionColor(boolean isDarkMode, Bitmap bitmap) {
        float[] hsv = ColorAnalyzer.getHsv(bitmap, 100);
        if (hsv.length == 0 || hsv[0] <= 0) {
            return new vision.VisionColor(new vision.VisionColor.Palette(0), 0);
        }
        // The full extracted HSV becomes the opaque dominant colour, and the spectrum colour is
        // the top stop from getHueColors. For example, hue 30 in light mode falls in the orange
        // family and gives HSV(30, 0.25, 1).
        int color = Color.HSVToColor(hsv);
        return new vision.VisionColor(new vision.VisionColor.Palette(color), getHueColors(isDarkMode, hsv[0])[0]);
    }

    /**
     * The page background for a cover colour: the translucent hue gradient of getHueGradientDrawable,
     * the skin's default for colour 0.
     */
    public static GradientDrawable getBackground(boolean isDarkMode, int color) {
        return getHueGradientDrawable(isDarkMode, hueOf(color));
    }

    /**
     * The playlist background for a cover colour: the opaque gradient of getGradientDrawable.
     */
    public static GradientDrawable getListBackground(boolean isDarkMode, int color) {
        return getGradientDrawable(isDarkMode, hueOf(color));
    }

    /**
     * Colour 0 maps straight to hue 0, which sends callers to the skin default gradient. Other
     * colours whose hue is 0 take the same path: opaque black and pure red 0xFFFF0000 both convert
     * to hue 0, so pure red gets the default gradient rather than the red family.
     */
    private static float hueOf(int color) {
        if (color == 0) {
            return 0;
        }
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        return hsv[0];
    }
}
