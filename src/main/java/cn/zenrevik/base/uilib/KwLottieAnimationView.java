/*
 * A LottieAnimationView whose loading, playback and cancel calls catch their exceptions so they
 * never reach the caller. Construction turns on safe mode and sets a failure listener that does
 * nothing. isShown checks only this view's own visibility.
 */
package cn.zenrevik.base.uilib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import androidx.annotation.NonNull;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieListener;

public class KwLottieAnimationView extends LottieAnimationView {
    public KwLottieAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        configure(context);
    }

    /**
     * 初始化参数
     */
    private void configure(Context context) {
        setSafeMode(true);

        // Replaces Lottie's default failure listener, so composition load failures are dropped
        // silently.
        setFailureListener(new LottieListener<Throwable>() {
            public void onResult(Throwable result) {

            }
        });
    }

    @Override
    public void cancelAnimation() {
        try {
            super.cancelAnimation();
        } catch (Throwable ex) {

        }
    }

    /**
     * Unlike View.isShown, ancestor visibility and window attachment are ignored.
     */
    @Override
    public boolean isShown() {
        return getVisibility() == View.VISIBLE;
    }

    @Override
    public void playAnimation() {
        try {
            super.playAnimation();
        } catch (Throwable t) {
        }
    }

    @Override
    public void sendAccessibilityEventUnchecked(AccessibilityEvent event) {
        // Only this override logs the caught exception, and it catches Exception rather than
        // Throwable.
        try {
            super.sendAccessibilityEventUnchecked(event);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setAnimation(String assetName) {
        try {
            super.setAnimation(assetName);
        } catch (Throwable t) {
        }
    }

    @Override
    public void setAnimationFromUrl(String url) {
        try {
            super.setAnimationFromUrl(url);
        } catch (Throwable ex) {

        }
    }

    @Override
    public void setComposition(@NonNull LottieComposition composition) {
        try {
            super.setComposition(composition);
        } catch (Exception ex) {

        }
    }

}
