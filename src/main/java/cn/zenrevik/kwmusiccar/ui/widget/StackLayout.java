/*
 * Places children in a LinearLayout row, but sizes itself from their summed widths and tallest
 * height, then squeezes the leading children when the row overflows. Trailing children keep their
 * width: walking back from the last child, the first one that no longer fits gets the room left,
 * and every child before it gets width 0. overflowing records whether that squeezing happened.
 */
package cn.zenrevik.kwmusiccar.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class StackLayout extends LinearLayout {

    /**
     * 子View是否要被压缩
     */
    private boolean overflowing = false;

    public StackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // LinearLayout measures first; the loop below measures each child again, and
        // setMeasuredDimension then replaces the size LinearLayout chose.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);

        int widthSize = 0;
        int heightSize = 0;

        int count = getChildCount();
        int totalChildWidth = 0, maxChildHeight = 0;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // 测量每个控件
            if (child.getVisibility() != View.GONE) {
                //总宽度 = 子控件的尺寸 + 子控件的margin
                measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
                // Each child was measured against the full width with nothing marked as used, so
                // their sum can exceed the available width; that sum drives the overflow check
                // below.
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                totalChildWidth += child.getMeasuredWidth() + (lp.leftMargin + lp.rightMargin);
                // 比较最大的高度
                if (maxChildHeight < child.getMeasuredHeight() + (lp.topMargin + lp.bottomMargin)) {
                    maxChildHeight = child.getMeasuredHeight() + (lp.topMargin + lp.bottomMargin);
                }
            }
        }
        // 把padding考虑进来
        heightSize = maxChildHeight + (getPaddingTop() + getPaddingBottom());
        // 根据测量值的模式确定终值
        if (widthSpecMode == MeasureSpec.EXACTLY) {
            widthSize = MeasureSpec.getSize(widthMeasureSpec);
        } else if (widthSpecMode == MeasureSpec.UNSPECIFIED) {
            widthSize = totalChildWidth + getPaddingLeft() + getPaddingRight();
        } else if (widthSpecMode == MeasureSpec.AT_MOST) {
            widthSize = Math.min(MeasureSpec.getSize(widthMeasureSpec), totalChildWidth + getPaddingLeft() + getPaddingRight());
        }else {
            widthSize = 0;
        }
        if (heightSpecMode == MeasureSpec.EXACTLY) {
            heightSize = MeasureSpec.getSize(heightMeasureSpec);
        }else if(heightSpecMode == MeasureSpec.AT_MOST){
            // AT_MOST caps the content height by the spec, while UNSPECIFIED keeps the content
            // height computed above.
            heightSize = Math.min(MeasureSpec.getSize(heightMeasureSpec), heightSize);
        }else if (heightSpecMode != MeasureSpec.UNSPECIFIED) {
            heightSize = 0;
        }

        setMeasuredDimension(widthSize, heightSize);

        // Compared against the final measured width less padding, not the spec size.
        int allChildWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        if (totalChildWidth > allChildWidth) {

            overflowing = true;

            int needResizeChild = 0;
            int needHiddenMargin = 0;
            int curChildWidth = 0;

            // Example: content width 300 and children of 100, 150 and 120 with no margins; 120 and
            // 270 still fit, but at the first child the sum reaches 370, so it is remeasured to
            // 300 - 0 - 270 = 30. Any child before it would get 0.
            for (int i = count - 1; i >= 0; i--) {
                View child = getChildAt(i);
                if (child.getVisibility() == View.GONE) {
                    continue;
                }
                curChildWidth += child.getMeasuredWidth();
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                // The current child's margins are included, so the room given to the squeezed
                // child excludes its own margins and those of every child after it.
                needHiddenMargin = needHiddenMargin + lp.leftMargin + lp.rightMargin;
                if (allChildWidth < (curChildWidth + needHiddenMargin)) {
                    if (needResizeChild == 0) {
                        needResizeChild = 1;
                        child.measure(MeasureSpec.makeMeasureSpec(allChildWidth - needHiddenMargin - (curChildWidth - child.getMeasuredWidth()), MeasureSpec.EXACTLY),
                                MeasureSpec.makeMeasureSpec(child.getMeasuredHeight(), MeasureSpec.EXACTLY));
                    } else {
                        // Only the width changes; each squeezed child keeps the height it was
                        // measured with.
                        child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY),
                                MeasureSpec.makeMeasureSpec(child.getMeasuredHeight(), MeasureSpec.EXACTLY));
                    }
                }
            }
        } else {
            overflowing = false;
        }
    }
}
