package cn.zenrevik.kwmusiccar.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Holds input fields that can be silenced: while silenced, touches do not reach them (a cover is
 * shown over them instead) and the silence listener hears each touch that was held back.
 */
public class EditTextSilenceViewGroup extends FrameLayout {

    public interface OnSilenceListener {
        void onSilencedTouch();
    }

    private boolean silence;
    private OnSilenceListener silenceListener;

    public EditTextSilenceViewGroup(Context context) {
        super(context);
    }

    public EditTextSilenceViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSilence(boolean silence) {
        this.silence = silence;
        if (silence) {
            clearFocus();
        }
    }

    public void setOnSilenceListener(OnSilenceListener listener) {
        this.silenceListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return silence || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (silence) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN && silenceListener != null) {
                silenceListener.onSilencedTouch();
            }
            return true;
        }
        return super.onTouchEvent(event);
    }
}
