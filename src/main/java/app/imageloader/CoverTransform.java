/*
 * Turns a drawable resource into a bitmap once, at construction, and paints it through a clamped
 * BitmapShader. The shader's matrix is set on each bounds change, so the picture is scaled to
 * cover the bounds and centred. draw fills a circle, a rounded rectangle or a plain rectangle with
 * that shader, depending on mode. When the resource gives no drawable, the bitmap is null and
 * nothing is drawn.
 */
package app.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/**
 * A cover placeholder: a drawable resource drawn centre-cropped into the bounds, with rounded
 * corners (mode 2) or as a circle (mode 1); other modes draw it square.
 */
public class CoverTransform extends Drawable {

    private static final int MODE_CIRCLE = 1;
    private static final int MODE_ROUND = 2;

    /**
     * The paint carries the shader, alpha and colour filter. Anti-aliasing keeps circle and corner
     * edges smooth.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Bitmap bitmap;
    private final RectF rect = new RectF();
    /**
     * The corner radius in pixels for round mode. It is 0 until setRadius is called, which gives
     * square corners.
     */
    private int radius;
    private int mode = MODE_ROUND;

    public CoverTransform(Context context, int drawableRes) {
        bitmap = toBitmap(ContextCompat.getDrawable(context, drawableRes));
        if (bitmap != null) {
            paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        }
    }

    public void setRadius(int radius) {
        this.radius = radius;
        invalidateSelf();
    }

    public void setMode(int mode) {
        this.mode = mode;
        invalidateSelf();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        rect.set(bounds);
        if (bitmap != null && bounds.width() > 0 && bounds.height() > 0) {
            // The larger ratio is taken so the bitmap covers both sides. A 100x50 bitmap in
            // 200x200 bounds scales by max(2, 4) = 4, to 400x200. The translate then shifts it
            // left by (200 - 400) / 2 = -100, centring the overflow that the shape crops.
            float scale = Math.max((float) bounds.width() / bitmap.getWidth(), (float) bounds.height() / bitmap.getHeight());
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            matrix.postTranslate(bounds.left + (bounds.width() - bitmap.getWidth() * scale) / 2f,
                    bounds.top + (bounds.height() - bitmap.getHeight() * scale) / 2f);
            // Without this matrix, the shader draws the bitmap at its own size from the canvas
            // origin.
            paint.getShader().setLocalMatrix(matrix);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        if (mode == MODE_CIRCLE) {
            // The radius is half the shorter side, so bounds that are not square give a circle
            // centred in them, touching the shorter edges.
            canvas.drawCircle(rect.centerX(), rect.centerY(), Math.min(rect.width(), rect.height()) / 2f, paint);
        } else if (mode == MODE_ROUND) {
            canvas.drawRoundRect(rect, radius, radius, paint);
        } else {
            canvas.drawRect(rect, paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Translucent, because the area outside a circle or rounded corners stays transparent.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        // -1 is the Drawable convention for no intrinsic size.
        return bitmap == null ? -1 : bitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmap == null ? -1 : bitmap.getHeight();
    }

    private static Bitmap toBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        // Drawables with no intrinsic size report -1. Clamping to 1 gives them a 1x1 bitmap, since
        // createBitmap rejects sizes below 1.
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}
