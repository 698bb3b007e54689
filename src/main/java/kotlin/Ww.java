package kotlin;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

/**
 * The click on the update dialog's button once W's countdown ends: it closes the dialog. The
 * hidden update dialog it belongs to is not rebuilt, and nothing in the app shows it.
 */
class Ww implements View.OnClickListener {
    private final AlertDialog dialog;

    Ww(W countdown, Context context, AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
