/*
 * Every path ends in hideSoftInput(View), which asks the input method service to hide the keyboard
 * for that view's window token. The Activity overload passes the focused view, or else the decor
 * view, and the no-argument forms use MainActivity.getActiveInstance(), so they do nothing when
 * that returns null.
 */
package cn.zenrevik.base.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import cn.zenrevik.kwmusiccar.ui.MainActivity;

/** Hides the soft keyboard; the forms without a view hide it from the active main screen. */
public final class KeyboardUtils {

    private KeyboardUtils() {
    }

    public static void hideSoftInput(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager manager = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void hideKeyboard(View view) {
        hideSoftInput(view);
    }

    public static void hide(Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        // Without a focused view, the decor view still carries the window's token, so the keyboard
        // can still be hidden.
        hideSoftInput(focus != null ? focus : activity.getWindow().getDecorView());
    }

    public static void hideSoftInput() {
        hide(MainActivity.getActiveInstance());
    }

    public static void hideAllSoftInput() {
        hideSoftInput();
    }
}
