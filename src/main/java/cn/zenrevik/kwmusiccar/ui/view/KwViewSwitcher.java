/*
 * Rotates through a list of lines. The next Runnable reposts itself every SWITCH_MS while running
 * is set, and setText makes TextSwitcher play any animations installed on it. setTexts replaces
 * the lines and shows the first without animation. startAt resets to the first line and starts the
 * loop, and detaching from the window stops it.
 */
package cn.zenrevik.kwmusiccar.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextSwitcher;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one line of text at a time; once started it turns to the next line every few seconds,
 * the new line moving up in as the old one moves up out.
 */
public class KwViewSwitcher extends TextSwitcher {

    private static final long SWITCH_MS = 3000;
    private static final long ANIM_MS = 400;

    private final List<CharSequence> texts = new ArrayList<>();
    private int index;
    private boolean running;

    /**
     * Stops when running is false or the list is empty, and does not repost; only startAt starts
     * it again.
     */
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            if (!running || texts.isEmpty()) {
                return;
            }
            // Wraps around: with 3 lines and index 2, the next index is 0.
            index = (index + 1) % texts.size();
            setText(texts.get(index));
            postDelayed(this, SWITCH_MS);
        }
    };

    public KwViewSwitcher(Context context) {
        this(context, null);
    }

    public KwViewSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        // TextSwitcher calls this factory for each of its two child views.
        setFactory(() -> {
            TextView tv = new TextView(getContext());
            tv.setSingleLine(true);
            tv.setGravity(Gravity.CENTER_VERTICAL);
            return tv;
        });
    }

    /** The lines to show; the first is shown at once. */
    public void setTexts(List<? extends CharSequence> lines) {
        texts.clear();
        if (lines != null) {
            texts.addAll(lines);
        }
        index = 0;
        setCurrentText(texts.isEmpty() ? "" : texts.get(0));
    }

    /** Starts turning the lines from the first one. */
    public void startAt() {
        // Removing any pending tick first keeps repeated calls from running two loops at once.
        removeCallbacks(next);
        index = 0;
        setCurrentText(texts.isEmpty() ? "" : texts.get(0));
        running = true;
        postDelayed(next, SWITCH_MS);
    }

    public Animation createInAnimation() {
        // Moves in from one own height below to its place; createOutAnimation moves from its place
        // to one height above.
        Animation in = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        in.setDuration(ANIM_MS);
        return in;
    }

    public Animation createOutAnimation() {
        Animation out = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1);
        out.setDuration(ANIM_MS);
        return out;
    }

    /**
     * Only the out animation has a setter here; an in animation has to be set through
     * setInAnimation.
     */
    public void applyOutAnimation(Animation animation) {
        setOutAnimation(animation);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clearing running and the pending tick stops the loop; after reattaching, startAt must be
        // called again.
        running = false;
        removeCallbacks(next);
        super.onDetachedFromWindow();
    }
}
