/*
 * Handles a dialog button press by turning the stored link into a Uri, building an Intent whose
 * action string is decoded at runtime from the short table, and passing that Intent with the
 * stored Context to a helper. It then hands the context, announcement, biaoti and link to the
 * owning D through D.access$2000.
 */
package kotlin;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import support.hidden.UriSupport;

import okio._u6dfu6e6u6e1u6e8u6e1;

class F implements DialogInterface.OnClickListener {
    private static final short[] ENCODED_DATA = {2776, 2775, 2781, 2763, 2774, 2768, 2781, 2711, 2768, 2775, 2765, 2780, 2775,
            2765, 2711, 2776, 2778, 2765, 2768, 2774, 2775, 2711, 2799, 2800, 2812, 2798};
    private final Context context;
    private final String updateLink;
    private final String biaoti;
    private final String announcement;
    private final D dialogOwner;

    /**
     * The parameter order differs from the field order: owner, link, context, announcement,
     * biaoti.
     */
    F(D dialogOwner, String updateLink, Context context, String announcement, String biaoti) {
        this.dialogOwner = dialogOwner;
        this.context = context;
        this.updateLink = updateLink;
        this.biaoti = biaoti;
        this.announcement = announcement;
    }

    static D _access$0(F f) {
        return getDialogOwner(f);
    }

    /**
     * Each static accessor casts its argument to F, so any other object throws ClassCastException.
     */
    public static Context getContext(Object o) {
        return ((F) o).context;
    }

    public static D getDialogOwner(Object o) {
        return ((F) o).dialogOwner;
    }

    public static String getBiaoti(Object o) {
        return ((F) o).biaoti;
    }

    public static String getAnnouncement(Object o) {
        return ((F) o).announcement;
    }

    public static String getUpdateLink(Object o) {
        return ((F) o).updateLink;
    }

    public static short[] getEncodedData() {
        return ENCODED_DATA;
    }

    /**
     * Casts each argument in place, so onClick must pass them as owner, context, announcement,
     * biaoti, link.
     */
    public static void startUpdate(Object o, Object obj, Object obj2, Object obj3, Object obj4) {
        D.access$2000((D) o, (Context) obj, (String) obj2, (String) obj3, (String) obj4);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The converted link becomes the Intent's data Uri.
        Uri uri = UriSupport.toUri(getUpdateLink(this));
        // the Intent action is kept encoded in ENCODED_DATA
        Intent intent = new Intent(_u6dfu6e6u6e1u6e8u6e1._۟ۢۥۤۦ(getEncodedData(), 0,
                UriSupport.seed ^ 0x230, 2745), uri);
        _u6dfu6e6u6e1u6e8u6e1.ۦۦ۠(getContext(this), intent);
        // The owner is notified only after the Intent has been handed to the helper.
        startUpdate(getDialogOwner(this), getContext(this), getAnnouncement(this), getBiaoti(this),
                getUpdateLink(this));
    }
}
