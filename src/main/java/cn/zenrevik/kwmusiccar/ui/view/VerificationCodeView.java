package cn.zenrevik.kwmusiccar.ui.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The "get code" button of the SMS login. Once a code has been sent, reset starts a 60 second wait
 * during which the button shows the seconds left and takes no taps; cancel ends the wait early.
 */
public class VerificationCodeView extends AppCompatTextView {

    private static final long WAIT_MS = 60_000L;

    private CharSequence idleText;
    private CountDownTimer timer;

    public VerificationCodeView(Context context) {
        super(context);
    }

    public VerificationCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerificationCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void reset() {
        cancel();
        idleText = getText();
        setEnabled(false);
        timer = new CountDownTimer(WAIT_MS, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                setText((millisUntilFinished + 999) / 1000 + "秒后重新获取");
            }

            @Override
            public void onFinish() {
                VerificationCodeView.this.cancel();
            }
        }.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        cancel();
        super.onDetachedFromWindow();
    }

    public void cancel() {
        if (timer != null) {
            timer.cancel();
            timer = null;
            setText(idleText);
        }
        setEnabled(true);
    }
}
