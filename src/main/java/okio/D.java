package okio;

import android.content.Context;

/**
 * The owner of the hidden update dialog listeners Q. The hidden update dialog is not rebuilt
 * and nothing in the app creates an owner; handing it a dialog to show fails.
 */
final class D {
    private D() {
    }

    public static void access$2100(D owner, Context context, String announcement, String updateLink) {
        throw new IllegalStateException("the hidden update dialog flow is not rebuilt");
    }
}
