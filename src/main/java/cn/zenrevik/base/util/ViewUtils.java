/*
 * Applies one setting to any number of views in a single call, skipping a null array and null
 * entries, and skipping views of the wrong kind wherever a setter casts (text setters need a
 * TextView, image setters an ImageView). Many methods are aliases that pass straight to one core
 * loop, so a change in behaviour belongs in the core method. Skin-aware setters read colors and
 * drawables through SkinManager at call time. applySkin walks a whole view tree recursively.
 */
package cn.zenrevik.base.util;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.skin.SkinManager;
import cn.zenrevik.base.uilib.SkinnableView;

/**
 * Null-safe setters that apply one value to several views at once. Views of another kind than the
 * setter needs (an ImageView given to a text setter) are left as they are.
 */
public final class ViewUtils {

    /**
     * No instances; every member is static.
     */
    private ViewUtils() {
    }

    /**
     * Core visibility loop, which setVisible also uses; each non-null view whose visibility
     * differs from the value is set, and the others are left alone.
     */
    public static void setVisibility(int visibility, View... views) {
        if (views == null) {
            return;
        }
        for (View view : views) {
            if (view != null && view.getVisibility() != visibility) {
                view.setVisibility(visibility);
            }
        }
    }

    /**
     * Same as setVisibility; the value is a visibility constant, not a boolean.
     */
    public static void setVisible(int visibility, View... views) {
        setVisibility(visibility, views);
    }

    /**
     * False for null and for both INVISIBLE and GONE; the parents' visibility is not checked, so a
     * VISIBLE view inside a GONE parent still returns true.
     */
    public static boolean isVisible(View view) {
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    public static void setEnabled(boolean enabled, View... views) {
        if (views == null) {
            return;
        }
        for (View view : views) {
            if (view != null) {
                view.setEnabled(enabled);
            }
        }
    }

    /**
     * instanceof is false for null, so null entries are skipped without a separate check.
     */
    public static void setTextColor(int color, View... views) {
        if (views == null) {
            return;
        }
        for (View view : views) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(color);
            }
        }
    }

    /**
     * Alias of setTextColor.
     */
    public static void setTextColors(int color, View... views) {
        setTextColor(color, views);
    }

    public static void setHintTextColor(int color, View... views) {
        if (views == null) {
            return;
        }
        for (View view : views) {
            if (view instanceof TextView) {
                ((TextView) view).setHintTextColor(color);
            }
        }
    }

    /** Sets the text size in pixels. */
    public static void setTextSize(int px, View... views) {
        // The unit is COMPLEX_UNIT_PX, so 24 gives 24 pixels with no density or font scaling;
        // callers holding sp or dp values must convert first.
        if (views == null) {
            return;
        }
        for (View view : views) {
            if (view instanceof TextView) {
                ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
            }
        }
    }

    /**
     * The whole typeface is replaced with the default family, bold or plain, so any custom font
     * set earlier is lost.
     */
    public static void setTextBold(boolean bold, View... views) {
        if (views == null) {
            return;
        }
        for (View view : views) {
            if (view instanceof TextView) {
                ((TextView) view).setTypeface(bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            }
        }
    }

    public static void setText(CharSequence text, View... views) {
        if (views == null) {
            return;
        }
        for (View view : views) {
            if (view instanceof TextView) {
                ((TextView) view).setText(text);
            }
        }
    }

    /**
     * Each TextView resolves resId as a string resource itself.
     */
    public static void setTextRes(int resId, View... views) {
        if (views == null) {
            return;
        }
        for (View view : views) {
            if (view instanceof TextView) {
                ((TextView) view).setText(resId);
            }
        }
    }

    /**
     * An int argument picks this overload, not setText(CharSequence), so a number meant as text is
     * looked up as a resource id; wrap it with String.valueOf to show it.
     */
    public static void setText(int resId, View... views) {
        setTextRes(resId, views);
    }

    /**
     * Alias of setTextRes.
     */
    public static void setTextResource(int resId, View... views) {
        setTextRes(resId, views);
    }

    /** Gives the views the text as their content description, for voice control. */
    public static void setTextDescription(CharSequence text, View... views) {
        if (views == null) {
            return;
        }
        for (View view : views) {
            if (view != null) {
                view.setContentDescription(text);
            }
        }
    }

    /**
     * The same Drawable instance is given to every view.
     */
    public static void setBackground(Drawable drawable, View... views) {
        if (views == null) {
            return;
        }
        for (View view : views) {
            if (view != null) {
                view.setBackground(drawable);
            }
        }
    }

    /**
     * An int here is a color value, not a resource id; use setBackgroundResource for a drawable
     * resource.
     */
    public static void setBackground(int color, View... views) {
        setBackgroundColor(color, views);
    }

    public static void setBackgroundDrawable(Drawable drawable, View... views) {
        setBackground(drawable, views);
    }

    /**
     * Core color loop for setBackground(int) and setBackgroundColorRes.
     */
    public static void setBackgroundColor(int color, View... views) {
        if (views == null) {
            return;
        }
        for (View view : views) {
            if (view != null) {
                view.setBackgroundColor(color);
            }
        }
    }

    /** The color resource is read through SkinManager, so it follows the current skin. */
    public static void setBackgroundColorRes(int colorRes, View... views) {
        // The skin color is read once and then applied to every view.
        setBackgroundColor(SkinManager.getInstance().getColor(colorRes), views);
    }

    /**
     * Each view loads the resource directly, not through SkinManager, so the result does not
     * follow the skin.
     */
    public static void setBackgroundResource(int resId, View... views) {
        if (views == null) {
            return;
        }
        for (View view : views) {
            if (view != null) {
                view.setBackgroundResource(resId);
            }
        }
    }

    public static void setBackgroundRes(int resId, View... views) {
        setBackgroundResource(resId, views);
    }

    /**
     * Alias of setBackgroundResource.
     */
    public static void setButtonBackground(int resId, View... views) {
        setBackgroundResource(resId, views);
    }

    /** The drawable resource is read through SkinManager, so it follows the current skin. */
    public static void setSkinBackground(int drawableRes, View... views) {
        // getDrawable is called again for each view, so each view gets the result of its own
        // lookup.
        if (views == null) {
            return;
        }
        for (View view : views) {
            if (view != null) {
                view.setBackground(SkinManager.getInstance().getDrawable(drawableRes));
            }
        }
    }

    /**
     * Alias of setSkinBackground.
     */
    public static void setBackgroundDrawableRes(int drawableRes, View... views) {
        setSkinBackground(drawableRes, views);
    }

    /**
     * Core image-resource loop for setImageRes and setImage(int).
     */
    public static void setImageResource(int resId, View... views) {
        if (views == null) {
            return;
        }
        for (View view : views) {
            if (view instanceof ImageView) {
                ((ImageView) view).setImageResource(resId);
            }
        }
    }

    public static void setImageRes(int resId, View... views) {
        setImageResource(resId, views);
    }

    public static void setImage(int resId, View... views) {
        setImageResource(resId, views);
    }

    /**
     * Passing a Drawable picks this overload; an int picks setImage(int, ...).
     */
    public static void setImage(Drawable drawable, View... views) {
        setImageDrawable(drawable, views);
    }

    /** Selector drawables are read through SkinManager, one instance a view since they hold state. */
    public static void setSelectorImage(int drawableRes, View... views) {
        if (views == null) {
            return;
        }
        for (View view : views) {
            if (view instanceof ImageView) {
                ((ImageView) view).setImageDrawable(SkinManager.getInstance().getDrawable(drawableRes));
            }
        }
    }

    public static void setSelectorResource(int drawableRes, View... views) {
        setSelectorImage(drawableRes, views);
    }

    /**
     * The same Drawable instance goes to every ImageView.
     */
    public static void setImageDrawable(Drawable drawable, View... views) {
        if (views == null) {
            return;
        }
        for (View view : views) {
            if (view instanceof ImageView) {
                ((ImageView) view).setImageDrawable(drawable);
            }
        }
    }

    /**
     * The same Bitmap is shown by every ImageView given.
     */
    public static void setImageBitmap(Bitmap bitmap, View... views) {
        if (views == null) {
            return;
        }
        for (View view : views) {
            if (view instanceof ImageView) {
                ((ImageView) view).setImageBitmap(bitmap);
            }
        }
    }

    /**
     * A null params object returns before any view is touched; otherwise the one object is shared
     * by all views, so changing it later affects each of them.
     */
    public static void setLayoutParams(ViewGroup.LayoutParams params, View... views) {
        if (views == null || params == null) {
            return;
        }
        for (View view : views) {
            if (view != null) {
                view.setLayoutParams(params);
            }
        }
    }

    /** Sets the margins that are not negative; a negative value keeps the margin the view has. */
    public static void setMargins(View view, int left, int top, int right, int bottom) {
        // Views with no params, or whose params hold no margins, are left alone.
        if (view == null || !(view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        // Example: current margins 10, 20, 30, 40 and a call with (-1, 5, -1, 0) give 10, 5, 30,
        // 0; zero is applied, only negatives keep the old value.
        params.setMargins(left < 0 ? params.leftMargin : left, top < 0 ? params.topMargin : top,
                right < 0 ? params.rightMargin : right, bottom < 0 ? params.bottomMargin : bottom);
        // Setting the fields alone does not request a new layout; passing the params back does.
        view.setLayoutParams(params);
    }

    /**
     * Core click loop that every click alias and setOnSeekListener pass to; a null listener clears
     * the views' click listeners.
     */
    public static void setOnClickListener(View.OnClickListener listener, View... views) {
        if (views == null) {
            return;
        }
        for (View view : views) {
            if (view != null) {
                view.setOnClickListener(listener);
            }
        }
    }

    /**
     * Alias of setOnClickListener.
     */
    public static void setClickListener(View.OnClickListener listener, View... views) {
        setOnClickListener(listener, views);
    }

    /**
     * Alias of setOnClickListener.
     */
    public static void setClickListeners(View.OnClickListener listener, View... views) {
        setOnClickListener(listener, views);
    }

    /**
     * Alias of setOnClickListener.
     */
    public static void bindClickListener(View.OnClickListener listener, View... views) {
        setOnClickListener(listener, views);
    }

    /**
     * Alias of setOnClickListener.
     */
    public static void setClick(View.OnClickListener listener, View... views) {
        setOnClickListener(listener, views);
    }

    /** The "more" texts and titles of a page: each one opens its list through the listener. */
    public static void applyAutoSplit(View.OnClickListener listener, View... views) {
        setOnClickListener(listener, views);
    }

    /**
     * A null listener removes the touch listener from each view.
     */
    public static void setOnTouchListener(View.OnTouchListener listener, View... views) {
        if (views == null) {
            return;
        }
        for (View view : views) {
            if (view != null) {
                view.setOnTouchListener(listener);
            }
        }
    }

    /** The play bar's seek bar takes the bar's click listener, as its buttons do. */
    public static void setOnSeekListener(View.OnClickListener listener, View... views) {
        setOnClickListener(listener, views);
    }

    /** Walks the view tree and lets every skinnable view take the given night mode. */
    public static void applySkin(int nightModeValue, View root) {
        // The root is skinned before its children, and a skinnable ViewGroup still has its
        // children visited; a null root matches neither check and returns.
        if (root instanceof SkinnableView) {
            ((SkinnableView) root).applySkin(nightModeValue);
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            // Depth-first recursion with the child count read on each pass, so a very deep tree
            // means a deep call stack.
            for (int i = 0; i < group.getChildCount(); i++) {
                applySkin(nightModeValue, group.getChildAt(i));
            }
        }
    }
}
