/*
 * Recolors views and drawables with one target color through a ColorMatrixColorFilter whose RGB
 * output ignores the source pixels. applyViewTint filters an ImageView's content and background,
 * or only a TextView's background, and both go through setDrawableTint. applyHighlightTint first
 * asks SkinManager for the highlight color, so it follows the active skin. The lazily created
 * singleton reuses one ColorMatrix, but each call builds a new filter object.
 */
package app.skin;

import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zenrevik.kwmusiccarfxxxxxxx.R;

public class SkinColorFilter {

    private static SkinColorFilter instance;
    /**
     * ColorMatrix为4*5的矩阵，可以实现如颜色反转，灰度处理等效果
     */
    private ColorMatrix colorMatrix;

    private SkinColorFilter() {
    }

    public static SkinColorFilter getInstance() {
        if (instance == null) {
            synchronized (SkinColorFilter.class) {
                if (instance == null) {
                    instance = new SkinColorFilter();
                }
            }
        }
        return instance;
    }

    /**
     * Example: opaque red (alpha 255, red 255) gives output R=255, G=0, B=0 for every pixel and
     * alpha equal to the source alpha times 1.0. A color with alpha 128 scales source alpha by
     * about 0.5, so the shape keeps its outline but takes the new hue.
     */
    private ColorMatrixColorFilter colorFilterFor(int color) {
        if (colorMatrix == null) {
            colorMatrix = new ColorMatrix();
        }
        // RGB直接替换为目标颜色，透明度按目标颜色的alpha缩放
        colorMatrix.set(new float[]{
                0, 0, 0, 0, Color.red(color),
                0, 0, 0, 0, Color.green(color),
                0, 0, 0, 0, Color.blue(color),
                0, 0, 0, Color.alpha(color) / 255f, 0});
        // ColorMatrixColorFilter copies the matrix when it is built, so refilling the shared
        // colorMatrix for the next color leaves filters already handed out unchanged.
        return new ColorMatrixColorFilter(colorMatrix);
    }

    public void applyViewTint(View view, int color) {
        if (view == null) {
            return;
        }
        // Views that are neither ImageView nor TextView are left as they are. A Button is a
        // TextView subclass, so it takes the background-only branch.
        if (view instanceof ImageView) {
            ImageView imageView = (ImageView) view;
            imageView.setColorFilter(colorFilterFor(color));
            setDrawableTint(imageView.getBackground(), color);
        }else if (view instanceof TextView) {
            setDrawableTint(view.getBackground(), color);
        }

    }

    public void setDrawableTint(Drawable drawable, int color) {
        if (drawable == null) {
            return;
        }
        drawable.setColorFilter(colorFilterFor(color));
    }

    public void applyHighlightTint(Drawable drawable) {
        setDrawableTint(drawable, SkinManager.getInstance().getColor(R.color.text_color_highlight));
    }
}
