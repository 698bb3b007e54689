package cn.zenrevik.base.uilib;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A popup that shows its content (a bubble or a panel) next to an anchor view and closes on an
 * outside touch. animType picks the show and hide animation; ANIM_DEFAULT is the platform's.
 */
public class AnimationHelper extends PopupWindow {

    public static final int ANIM_DEFAULT = 0;

    public int animType = ANIM_DEFAULT;
    private int offsetY;

    public AnimationHelper(Context context) {
        super(context);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        setFocusable(true);
    }

    public void setContent(View content) {
        setContentView(content);
    }

    public void setBubbleView(View bubble) {
        setContentView(bubble);
    }

    /** An extra vertical offset, added to the one given on each show. */
    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }

    /**
     * Shows below the anchor for Gravity.BOTTOM and above it for Gravity.TOP, moved right by
     * offsetX and down by offsetY (plus setOffsetY's value).
     */
    public void showAtAnchor(View anchor, int gravity, int offsetX, int offsetY) {
        if (anchor == null || anchor.getWindowToken() == null || getContentView() == null) {
            return;
        }
        setAnimationStyle(animType == ANIM_DEFAULT ? -1 : animType);
        int y = offsetY + this.offsetY;
        if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.TOP) {
            View content = getContentView();
            content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            y -= anchor.getHeight() + content.getMeasuredHeight();
        }
        showAsDropDown(anchor, offsetX, y);
    }
}
