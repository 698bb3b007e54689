/*
 * Every setter ends in one of the two setContentDescription overloads, chosen by whether the
 * caller passes text or a string resource id, and every logging call ends in log, which writes one
 * debug line. The other public names are thin forwarders kept so that each spelling callers use
 * reaches the same code.
 */
package cn.zenrevik.base.util;

import android.util.Log;
import android.view.View;

/**
 * Content descriptions let the car's voice control and screen readers find a view by what it
 * shows. Setters are null-safe; the log methods record which description a list row received.
 */
public final class ContentDescUtils {

    /**
     * One fixed log tag for every entry. The caller's tag goes into the message text instead, so
     * all rows can be filtered under this single tag.
     */
    private static final String TAG = "ContentDesc";

    private ContentDescUtils() {
    }

    public static void setContentDescription(View view, CharSequence description) {
        if (view != null) {
            view.setContentDescription(description);
        }
    }

    /**
     * The resource id is resolved with the view's own context, and only after the null check. A
     * missing id throws Resources.NotFoundException here, not in the caller.
     */
    public static void setContentDescription(View view, int stringRes) {
        if (view != null) {
            view.setContentDescription(view.getContext().getString(stringRes));
        }
    }

    /**
     * Each alias below forwards unchanged to the overload above that matches its argument type.
     * The null check and resource lookup therefore live only in those two methods.
     */
    public static void setDescription(View view, CharSequence description) {
        setContentDescription(view, description);
    }

    public static void setDescription(View view, int stringRes) {
        setContentDescription(view, stringRes);
    }

    public static void setContentDesc(View view, CharSequence description) {
        setContentDescription(view, description);
    }

    public static void setContentDesc(View view, int stringRes) {
        setContentDescription(view, stringRes);
    }

    public static void setDesc(View view, int stringRes) {
        setContentDescription(view, stringRes);
    }

    public static void setDescriptionRes(View view, int stringRes) {
        setContentDescription(view, stringRes);
    }

    public static void setText(View view, int stringRes) {
        setContentDescription(view, stringRes);
    }

    public static void setDescriptionText(View view, CharSequence description) {
        setContentDescription(view, description);
    }

    public static void setContentDescText(View view, CharSequence description) {
        setContentDescription(view, description);
    }

    /**
     * log("row3", "Song A") writes "row3 contentDescription: Song A". A null description is
     * printed as the text "null" by the string concatenation.
     */
    public static void log(String tag, CharSequence description) {
        Log.d(TAG, tag + " contentDescription: " + description);
    }

    /**
     * These log variants add nothing and forward straight to log.
     */
    public static void logDescription(String tag, CharSequence description) {
        log(tag, description);
    }

    public static void logDesc(String tag, CharSequence description) {
        log(tag, description);
    }

    public static void logContentDescription(String tag, CharSequence description) {
        log(tag, description);
    }

    public static void logContentDesc(String tag, CharSequence description) {
        log(tag, description);
    }

    public static void record(String tag, CharSequence description) {
        log(tag, description);
    }
}
