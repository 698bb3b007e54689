/*
 * Handles a button click on a dialog by setting a flag in shared preferences and then closing the
 * dialog. The constructor stores the outer listener, the context and the dialog. onClick reads the
 * context and dialog back through the static accessors and builds every key from a slice of the
 * shared short array. It then writes a boolean true, commits the editor and dismisses the dialog,
 * in that order.
 */
package kotlin;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import app.guard.AppUpdateUtils;
import app.update.hidden.UpdateDialogs;

import okio.UiAndIoHelpers;

class DialogButtonListener2 implements View.OnClickListener {
    private final Context context;
    private final AlertDialog dialog;
    private final ButtonClickListener outer;
    // Encoded strings, decoded by offset and length
    private static final short[] shortData = { 18443, 27937, 24820, 25520, 26064, -26734, 26280, 1454, 1451, 1471,
            1466, 1455, 1470, 1412, 1451, 1449, 1470, 1469, 1448, 2981, 2990, 2991, 2997, 2974, 2994, 2985, 2990, 2998,
            2974, 2976, 2982, 2976, 2984, 2991 };

    DialogButtonListener2(ButtonClickListener outer, Context context, AlertDialog dialog) {
        this.outer = outer;
        this.context = context;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // The three slices of shortData are offset 0 length 7, offset 7 length 12 and offset 19
        // length 15. Together they cover all 34 entries with no overlap.
        AppUpdateUtils.writeValue(UpdateDialogs.buildValue(contextOf(this),
                UpdateDialogs.keyOf(getShortData(), 0, 7, 1536), 0));
        SharedPreferences.Editor editor = UiAndIoHelpers.getEditor(AppUpdateUtils.prefsOf(contextOf(this),
                UiAndIoHelpers.keyOf(getShortData(), 7, 12, 1499), 0));
        AppUpdateUtils.putBoolean(editor, UiAndIoHelpers.keyOf(getShortData(), 19, 15, 3009), true);
        // The editor is handed to commitEditor before the dialog is dismissed.
        UpdateDialogs.commitEditor(editor);
        AppUpdateUtils.dismissDialog(dialogOf(this));
    }

    static ButtonClickListener listenerOf(DialogButtonListener2 listener) {
        return outerOf(listener);
    }

    /**
     * These accessors take Object and cast it, so passing anything other than a
     * DialogButtonListener2 throws ClassCastException.
     */
    public static ButtonClickListener outerOf(Object listener) {
        return ((DialogButtonListener2) listener).outer;
    }

    public static Context contextOf(Object listener) {
        return ((DialogButtonListener2) listener).context;
    }

    public static AlertDialog dialogOf(Object listener) {
        return ((DialogButtonListener2) listener).dialog;
    }

    /**
     * Returns the shared array itself, not a copy, so a caller that writes into it changes the
     * keys that onClick derives.
     */
    public static short[] getShortData() {
        return shortData;
    }
}
