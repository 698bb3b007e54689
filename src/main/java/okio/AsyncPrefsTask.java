package okio;

import android.content.Context;

/**
 * The owner of the hidden update dialog listeners UpdateDialogListener2. The hidden update dialog is not rebuilt
 * and nothing in the app creates an owner; handing it a dialog to show fails.
 */
final class AsyncPrefsTask {
    private AsyncPrefsTask() {
    }

    public static void access$2100(AsyncPrefsTask owner, Context context, String announcement, String updateLink) {
        throw new IllegalStateException("the hidden update dialog flow is not rebuilt");
    }
}
