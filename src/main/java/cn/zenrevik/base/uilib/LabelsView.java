/*
 * Turns a list of words into TextView children and arranges them in wrapped rows. setLabels
 * rebuilds every child from the current colour and background. onMeasure and onLayout then apply
 * the same wrapping rule, with wordMargin between labels and lineMargin between rows, and labels
 * past maxLines get a zero-size layout.
 */
package cn.zenrevik.base.uilib;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * Words laid out as labels from left to right, wrapping onto at most maxLines lines; labels that
 * do not fit are not shown. A tap on a label reports the label, its word and its position.
 */
public class LabelsView extends ViewGroup {

    public interface OnLabelClickListener {
        void onLabelClick(TextView label, Object data, int position);
    }

    private OnLabelClickListener listener;
    private int maxLines = Integer.MAX_VALUE;
    private int lineMargin;
    private int wordMargin;
    private int labelTextColor = 0xFF666666;
    private Drawable labelBackground;

    public LabelsView(Context context) {
        this(context, null);
    }

    public LabelsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // wordMargin is 12 dp and has no setter; it serves both as the gap between labels and as
        // their horizontal padding.
        wordMargin = (int) (12 * getResources().getDisplayMetrics().density);
    }

    public void setOnLabelClickListener(OnLabelClickListener listener) {
        this.listener = listener;
    }

    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
        requestLayout();
    }

    public void setLineMargin(int lineMargin) {
        this.lineMargin = lineMargin;
        requestLayout();
    }

    public void setLabelTextColor(int color) {
        labelTextColor = color;
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(color);
        }
    }

    public void setLabelBackground(Drawable background) {
        labelBackground = background;
        for (int i = 0; i < getChildCount(); i++) {
            // Each label gets its own mutated copy, so a state or bounds change on one does not
            // show on the others.
            getChildAt(i).setBackground(copyOf(background));
        }
    }

    public void setLabels(List<String> labels) {
        // Old labels are always dropped first, so a null list leaves the view empty.
        removeAllViews();
        if (labels == null) {
            return;
        }
        int padH = wordMargin;
        // Vertical padding is half the word margin: 36 px across and 18 px down at density 3.
        int padV = wordMargin / 2;
        for (int i = 0; i < labels.size(); i++) {
            final String word = labels.get(i);
            final int position = i;
            final TextView label = new TextView(getContext());
            label.setText(word);
            label.setSingleLine(true);
            label.setTextColor(labelTextColor);
            label.setPadding(padH, padV, padH, padV);
            label.setBackground(copyOf(labelBackground));
            label.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onLabelClick(label, word, position);
                }
            });
            addView(label);
        }
    }

    private static Drawable copyOf(Drawable drawable) {
        if (drawable == null || drawable.getConstantState() == null) {
            // A drawable without constant state cannot be copied and is shared as is, null
            // included.
            return drawable;
        }
        return drawable.getConstantState().newDrawable().mutate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            maxWidth = Integer.MAX_VALUE;
        }
        int lines = 0;
        int lineWidth = 0;
        int lineHeight = 0;
        int height = 0;
        int widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Labels are measured at their natural size and never squeezed; one wider than the row
            // still takes a row of its own.
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int w = child.getMeasuredWidth();
            // With maxWidth 300, wordMargin 36 and widths 100, 120 and 90, the second label fits
            // (100 + 36 + 120 = 256) and the third starts row two (256 + 36 + 90 = 382).
            if (lines == 0 || (lineWidth > 0 && lineWidth + wordMargin + w > maxWidth)) {
                if (lines == maxLines) {
                    // Stops at maxLines, so the hidden labels add nothing to the size.
                    break;
                }
                height += lines == 0 ? 0 : lineHeight + lineMargin;
                lines++;
                lineWidth = w;
                lineHeight = child.getMeasuredHeight();
            } else {
                lineWidth += wordMargin + w;
                lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
            }
            widest = Math.max(widest, lineWidth);
        }
        // Adds the last row, which the loop never adds; with no children only the padding remains.
        height += lineHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(widest + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lines = 1;
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            // Mirrors onMeasure's test: x already holds the widths and margins before this label,
            // and a label never wraps at the start of a row.
            if (x > getPaddingLeft() && x + w > maxRight) {
                if (lines == maxLines) {
                    for (int j = i; j < getChildCount(); j++) {
                        // Labels past the last allowed row are laid out with zero size, so their
                        // old positions do not show.
                        getChildAt(j).layout(0, 0, 0, 0);
                    }
                    return;
                }
                lines++;
                x = getPaddingLeft();
                y += lineHeight + lineMargin;
                lineHeight = 0;
            }
            child.layout(x, y, x + w, y + child.getMeasuredHeight());
            x += w + wordMargin;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
    }
}
