package cn.zenrevik.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A one-line text that scrolls sideways while marquee is on, without needing focus, and ends with
 * an ellipsis while it is off.
 */
public class MarqueeTextView extends AppCompatTextView {

    private boolean marquee;

    public MarqueeTextView(Context context) {
        this(context, null);
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public MarqueeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setSingleLine(true);
        setMarqueeRepeatLimit(-1);
        setMarquee(false);
    }

    public void setMarquee(boolean marquee) {
        this.marquee = marquee;
        setEllipsize(marquee ? TextUtils.TruncateAt.MARQUEE : TextUtils.TruncateAt.END);
        setSelected(marquee);
    }

    @Override
    public boolean isFocused() {
        return marquee || super.isFocused();
    }
}
