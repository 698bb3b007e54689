package skinview;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import app.skin.SkinManager;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import imagerequest.ImageSource;

/** Applies the current skin (day or night colours and drawables) to single views. */
public final class SkinViewHelper {

    /** Night pictures are darkened by this much black (0..255). */
    private static final int NIGHT_DIM_ALPHA = 102;

    private static WeakReference<Bitmap> lastBitmap = new WeakReference<>(null);

    private SkinViewHelper() {
    }

    public static void show(View view) {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    public static void hide(View view) {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    /** The toggle that opens a panel shows as selected while the panel is open. */
    public static void prepareShow(View toggle) {
        if (toggle != null) {
            toggle.setSelected(true);
        }
    }

    public static void prepareHide(View toggle) {
        if (toggle != null) {
            toggle.setSelected(false);
        }
    }

    /** The skin's drawable as background; -1 removes the background. */
    public static void setBackgroundRes(View view, int drawableRes) {
        if (view == null) {
            return;
        }
        view.setBackground(drawableRes == -1 ? null : SkinManager.getInstance().getDrawable(drawableRes));
    }

    public static void setBackgroundResource(View view, int drawableRes) {
        setBackgroundRes(view, drawableRes);
    }

    /** Colours a top-bar icon (image or icon-font text) in the skin's icon colour. */
    public static void applySkin(View view) {
        int color = SkinManager.getInstance().getColor(SkinManager.getInstance().isNightMode()
                ? R.color.icon_top_color_deep : R.color.icon_top_color);
        if (view instanceof ImageView) {
            ((ImageView) view).setColorFilter(color);
        } else if (view instanceof TextView) {
            ((TextView) view).setTextColor(color);
        }
    }

    /** Gives a view the current skin's look (see applySkin). */
    public static void registerView(View view) {
        applySkin(view);
    }

    /**
     * Sets the tab text colour; -1 instead undoes the selected look of a tab (selection and
     * indicator background), so its normal colours show again.
     */
    public static void applyTextColor(TextView textView, int color) {
        if (textView == null) {
            return;
        }
        if (color == -1) {
            textView.setSelected(false);
            textView.setBackground(null);
        } else {
            textView.setTextColor(color);
        }
    }

    /** The tab's text takes the selected colour while it is selected. */
    public static void setTabTextColors(TextView tab, int normalColor, int selectedColor) {
        if (tab == null) {
            return;
        }
        tab.setTextColor(new ColorStateList(
                new int[][]{{android.R.attr.state_selected}, {}},
                new int[]{selectedColor, normalColor}));
    }

    public static ImageSource toImageSource(String url) {
        return new ImageSource(url);
    }

    public static ImageSource getSkinSource(String url) {
        return toImageSource(url);
    }

    /** The picture as the current skin shows it: darkened at night, as it is by day. */
    public static Bitmap toSkinBitmap(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled() || !SkinManager.getInstance().isNightMode()) {
            return bitmap;
        }
        Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (copy == null) {
            return bitmap;
        }
        new Canvas(copy).drawColor(Color.argb(NIGHT_DIM_ALPHA, 0, 0, 0));
        return copy;
    }

    /**
     * True when this is the same bitmap as at the last call, so a background made from it need
     * not be made again; otherwise the bitmap is remembered.
     */
    public static synchronized boolean isSameBitmap(Bitmap bitmap) {
        if (bitmap != null && bitmap == lastBitmap.get()) {
            return true;
        }
        lastBitmap = new WeakReference<>(bitmap);
        return false;
    }
}
