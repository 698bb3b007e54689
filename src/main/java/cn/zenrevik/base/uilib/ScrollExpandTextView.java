/*
 * A text view held to two lines that end in an ellipsis, with several alias setters for its text,
 * for its one click listener and for its day or night colour.
 */
package cn.zenrevik.base.uilib;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A description cut to a few lines. Tapping it asks the page to show the whole text (the expand
 * listener); its colour follows the night or day skin.
 */
public class ScrollExpandTextView extends AppCompatTextView {

    private static final int MAX_LINES = 2;
    /**
     * ARGB colours: translucent white (about 70% alpha) for night and translucent black (60%
     * alpha) for day.
     */
    private static final int NIGHT_TEXT_COLOR = Color.parseColor("#B3FFFFFF");
    private static final int DAY_TEXT_COLOR = Color.parseColor("#99000000");

    public ScrollExpandTextView(Context context) {
        this(context, null);
    }

    public ScrollExpandTextView(Context context, AttributeSet attrs) {
        // Passing textViewStyle keeps the platform's default text style when the view is inflated
        // from a layout.
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public ScrollExpandTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // These are set after super, so they override any maxLines or ellipsize given in the
        // layout attributes.
        setMaxLines(MAX_LINES);
        setEllipsize(TextUtils.TruncateAt.END);
    }

    public void setContentText(CharSequence text) {
        setText(text);
    }

    public void setContent(CharSequence text) {
        setText(text);
    }

    public void setDescription(CharSequence text) {
        setText(text);
    }

    public String getContentText() {
        return getText().toString();
    }

    /**
     * All three setters replace the same single click listener, so whichever is called last wins.
     */
    public void setOnExpandClickListener(View.OnClickListener listener) {
        setOnClickListener(listener);
    }

    public void setOnExpandClick(View.OnClickListener listener) {
        setOnClickListener(listener);
    }

    public void setOnMoreClickListener(View.OnClickListener listener) {
        setOnClickListener(listener);
    }

    public void applyNightMode(boolean night) {
        setTextColor(night ? NIGHT_TEXT_COLOR : DAY_TEXT_COLOR);
    }

    /**
     * applyTheme, applySkin, setDeepMode and setDarkMode all route to applyNightMode; true picks
     * the night colour.
     */
    public void applyTheme(boolean night) {
        applyNightMode(night);
    }

    public void applySkin(boolean night) {
        applyNightMode(night);
    }

    public void setDeepMode(boolean deep) {
        applyNightMode(deep);
    }

    public void setDarkMode(boolean dark) {
        applyNightMode(dark);
    }
}
