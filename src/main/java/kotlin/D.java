package kotlin;

import android.content.Context;

/**
 * The owner of the hidden update dialog listeners F, S and T. The hidden update dialog is not rebuilt
 * and nothing in the app creates an owner; handing it a dialog to show fails.
 */
final class D {
    private D() {
    }

    private static IllegalStateException notRebuilt() {
        return new IllegalStateException("the hidden update dialog flow is not rebuilt");
    }

    public static void access$2000(D owner, Context context, String announcement, String updateLink, String title) {
        throw notRebuilt();
    }

    public static void access$2200(D owner, Context context) {
        throw notRebuilt();
    }

    public static void access$1000018(D owner, Context context, String announcement, String title, String updateLink) {
        throw notRebuilt();
    }
}
