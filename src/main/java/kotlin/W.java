/*
 * Runs a once-a-second countdown on a dialog's neutral button. While the counter is positive, it
 * labels the button with the remaining count, decrements the counter and reposts itself on the
 * handler after 1000 ms. At zero it sets a final label, enables the button and attaches a Ww click
 * listener. Static accessors read each captured field.
 */
package kotlin;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.widget.Button;

import app.guard.AppUpdateUtils;

import okio._u6dfu6e6u6e1u6e8u6e1;

// Counts down on the neutral button once a second, then enables it and attaches its click handler.
class W implements Runnable {
    /**
     * Sliced by offset and length (0–5, 5–2, 7–4) for AppUpdateUtils.decode calls.
     */
    private static final short[] short_ = {17930, 22922, 27607, 28989, 2095, 2723, 2809, 19661, 21325, 24848, 31738};
    private final AlertDialog val$dialog;
    private final Button val$neutralButton;
    private final I this$0;
    /**
     * Starting at 5 gives labels counting 5 down to 1 before the final branch runs.
     */
    int countdown = 5;
    private final Context val$context;
    private final Handler val$handler;

    W(I listener, Button neutralButton, Handler handler, Context context, AlertDialog dialog) {
        Long value = Long.decode(_u6dfu6e6u6e1u6e8u6e1._۟ۤۨۦۦ("Ai02We2GRhu"));
        System.out.println(value);
        this.this$0 = listener;
        this.val$neutralButton = neutralButton;
        this.val$handler = handler;
        this.val$context = context;
        this.val$dialog = dialog;
    }

    static I _access$0(W w) {
        return _ۣۧۧ۟(w);
    }

    /**
     * Each accessor casts its argument to W and throws ClassCastException for any other type.
     */
    public static Context _۟ۧۡۡۡ(Object o) {
        return ((W) o).val$context;
    }

    public static Button _۟ۧۧ۠ۥ(Object o) {
        return ((W) o).val$neutralButton;
    }

    public static short[] _ۣۣ۠ۤ() {
        return short_;
    }

    public static AlertDialog _ۡۧ۟۠(Object o) {
        return ((W) o).val$dialog;
    }

    public static int _ۣۦۦۢ(Object o) {
        return ((W) o).countdown;
    }

    public static Handler _ۣۤۥۨ(Object o) {
        return ((W) o).val$handler;
    }

    public static I _ۣۧۧ۟(Object o) {
        return ((W) o).this$0;
    }

    @Override
    public void run() {
        if (_ۣۦۦۢ(this) > 0) {
            _۟ۧۧ۠ۥ(this).setText(new StringBuffer()
                    .append(new StringBuffer()
                            .append(AppUpdateUtils.decode(_ۣۣ۠ۤ(), 0, 5, 2055))
                            .append(_ۣۦۦۢ(this))
                            .toString())
                    .append(AppUpdateUtils.decode(_ۣۣ۠ۤ(), 5, 2, 2768))
                    .toString());
            // The counter drops before reposting, and only this branch reposts, so the loop ends
            // after reaching zero.
            countdown = _ۣۦۦۢ(this) - 1;
            _ۣۤۥۨ(this).postDelayed(this, 1000);
        } else {
            _۟ۧۧ۠ۥ(this).setText(AppUpdateUtils.decode(_ۣۣ۠ۤ(), 7, 4, 704));
            _۟ۧۧ۠ۥ(this).setEnabled(true);
            // Ww receives this runnable along with the context and dialog.
            _۟ۧۧ۠ۥ(this).setOnClickListener(new Ww(this, _۟ۧۡۡۡ(this), _ۡۧ۟۠(this)));
        }
    }
}
