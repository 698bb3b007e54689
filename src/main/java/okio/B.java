/*
 * Handles a dialog button click by parsing the stored update link into a Uri and building an
 * Intent whose action string is decoded at run time from the short table, with the link and
 * context fixed at construction and read back through static accessors.
 */
package okio;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import app.guard.AndroidUiHelper;
import app.update.hidden.UpdateDialogs;

class B implements DialogInterface.OnClickListener {
    /**
     * Encoded characters for the intent action; being private, it is read only through the
     * accessor below and passed to the decoder.
     */
    private static final short[] short_ = {2041, 2038, 2044, 2026, 2039, 2033, 2044, 1974, 2033, 2038, 2028, 2045, 2038,
            2028, 1974, 2041, 2043, 2028, 2033, 2039, 2038, 1974, 1998, 2001, 2013, 1999};
    private final Context val$context;
    private final String val$updateLink;

    B(String updateLink, Context context) {
        val$updateLink = updateLink;
        val$context = context;
    }

    public static short[] _۟۠ۨۥۧ() {
        return short_;
    }

    /**
     * Takes an Object and casts it, so passing anything but a B throws ClassCastException.
     */
    public static String ۦۦۦۤ(Object o) {
        return ((B) o).val$updateLink;
    }

    public static Context _ۣۨ۠(Object o) {
        return ((B) o).val$context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The which argument is ignored, so every button wired to this listener builds the same
        // intent.
        Uri uri = UpdateDialogs.parseUri(ۦۦۦۤ(this));
        // the intent action is decoded from the encoded table
        Intent intent = new Intent(
                AndroidUiHelper.decodeString(_۟۠ۨۥۧ(), 0, AndroidUiHelper.sequence ^ 0x105, 1944),
                uri);

        // Hands the stored context and the built intent to a helper.
        _u6dfu6e6u6e1u6e8u6e1.ۦۦ۠(_ۣۨ۠(this), intent);
    }
}
