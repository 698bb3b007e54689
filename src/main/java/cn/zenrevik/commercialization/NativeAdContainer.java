/*
 * Frame layout that merges five view signals (attach, detach, a visibility change, window focus,
 * window visibility) into one visible flag and tells a single listener only when that flag flips.
 * Each override calls super, logs, then passes its verdict to updateVisibility, so the latest
 * signal wins: losing window focus reports hidden even while the view stays attached and VISIBLE.
 */
package cn.zenrevik.commercialization;

import logging.DebugLog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class NativeAdContainer extends FrameLayout {

    public interface VisibilityListener {
        void onVisibilityChanged(boolean visible);
    }

    private VisibilityListener listener;
    /**
     * Starts true, so a first attach or VISIBLE callback reports nothing; the first call the
     * listener ever gets is false.
     */
    private boolean visible = true;

    public NativeAdContainer(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVisibilityListener(VisibilityListener listener) {
        this.listener = listener;
    }

    /**
     * Repeats are dropped, e.g. focus gained then attach from the initial true yields no call;
     * with no listener only the flag changes.
     */
    private void updateVisibility(boolean visible) {
        if (visible == this.visible) return;
        this.visible = visible;
        if (listener != null) listener.onVisibilityChanged(visible);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        DebugLog.log("NativeAdContainer", "onAttachedToWindow");
        updateVisibility(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        DebugLog.log("NativeAdContainer", "onDetachedFromWindow");
        updateVisibility(false);
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        DebugLog.log("NativeAdContainer", "visibility:" + visibility);
        // changedView may be an ancestor; only its visibility decides, and INVISIBLE and GONE both
        // count as hidden.
        updateVisibility(visibility == VISIBLE);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        DebugLog.log("NativeAdContainer", "onWindowFocusChanged:" + hasWindowFocus);
        updateVisibility(hasWindowFocus);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        DebugLog.log("NativeAdContainer", "onWindowVisibilityChanged:" + visibility);
        updateVisibility(visibility == VISIBLE);
    }

}
