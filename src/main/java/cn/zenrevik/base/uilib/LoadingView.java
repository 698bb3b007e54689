/*
 * Turns the spinner drawable from LoadView on and off, and remembers which of the two was asked
 * for last so that callers can query it.
 */
package cn.zenrevik.base.uilib;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import cn.zenrevik.base.uilib.loadview.LoadView;

/**
 * A spinner that runs between startLoading and stopLoading.
 */
public class LoadingView extends LoadView {

    /**
     * Set by the last start or stop call, even when the drawable cannot animate.
     */
    private boolean loading;

    public LoadingView(Context context) {
        super(context);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean isLoading() {
        return loading;
    }

    public void startLoading() {
        loading = true;
        Drawable drawable = getDrawable();
        // An image from the layout that is not Animatable is left still, so here and in
        // stopLoading only the flag changes.
        if (drawable instanceof Animatable) {
            ((Animatable) drawable).start();
        }
    }

    public void stopLoading() {
        loading = false;
        Drawable drawable = getDrawable();
        if (drawable instanceof Animatable) {
            ((Animatable) drawable).stop();
        }
    }
}
