package okio;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import app.guard.AndroidUiHelper;
import app.guard.AppUpdateUtils;
import app.update.hidden.UpdateDialogs;

import app.startup.StateMachine;

/**
 * Handles the dialog's click: shows a message, stores a true flag in shared preferences, commits
 * it, then dismisses the dialog.
 */
class DialogClickListener3 implements View.OnClickListener {
    private final AlertDialog dialog;
    private final Context context;
    private final CountdownTask2 outer;

    /**
     * onClick reads this table from offsets 0, 7 and 19, so resizing or reordering entries shifts
     * every decoded string.
     */
    private static final short[] scrambledShorts = new short[] { (short) 17821, (short) 24759, (short) 28002, (short) 28198, (short) 26694, (short) -26108, (short) 27454, (short) 1121, (short) 1124, (short) 1136, (short) 1141, (short) 1120, (short) 1137, (short) 1099, (short) 1124, (short) 1126, (short) 1137, (short) 1138, (short) 1127, (short) 2726, (short) 2733, (short) 2732, (short) 2742, (short) 2717, (short) 2737, (short) 2730, (short) 2733, (short) 2741, (short) 2717, (short) 2723, (short) 2725, (short) 2723, (short) 2731, (short) 2732 };

    // Encoded character table read by the decode calls in onClick.
    public static short[] decodeShorts() {
        return scrambledShorts;
    }

    DialogClickListener3(CountdownTask2 outer, Context context, AlertDialog dialog) {
        this.outer = outer;
        this.context = context;
        this.dialog = dialog;
        // Integer.valueOf throws NumberFormatException on non-numeric text, which would make
        // construction fail.
        Integer scrambled = Integer.valueOf(UpdateDialogs.decodeString("XEuW5EyrP2lr0mb735oyZDpR"));
        System.out.println(scrambled);
    }

    @Override
    public void onClick(View v) {
        AppUpdateUtils.show(UpdateDialogs.makeText(getContext(this),
                AndroidUiHelper.decode(decodeShorts(), 0, StateMachine.seed ^ 0xfffffdf1, 2966), 0));
        SharedPreferences.Editor editor = UiAndIoHelpers.edit(AppUpdateUtils.getSharedPreferences(getContext(this),
                AppUpdateUtils.decode(decodeShorts(), 7, AppUpdateUtils.seed ^ 0xfffffc2b, 1044), 0));
        AppUpdateUtils.putBoolean(editor,
                AndroidUiHelper.decode(decodeShorts(), 19, UpdateDialogs.seed ^ 0x225, 2754), true);
        // The flag is committed before the dialog is dismissed.
        UpdateDialogs.commit(editor);
        AppUpdateUtils.dismiss(getDialog(this));
        // Long.decode throws on non-numeric text; that happens only after the flag is saved and
        // the dialog is dismissed.
        Long id = Long.decode(AndroidUiHelper.decodeString("Xx15DCi1vDtECZlcBW"));
        System.out.println(id);
    }

    /**
     * These accessors cast their argument, so any other type throws ClassCastException and null
     * throws NullPointerException.
     */
    public static Context getContext(Object o) {
        return ((DialogClickListener3) o).context;
    }

    public static CountdownTask2 getOuterOf(Object o) {
        return ((DialogClickListener3) o).outer;
    }

    public static AlertDialog getDialog(Object o) {
        return ((DialogClickListener3) o).dialog;
    }
}
