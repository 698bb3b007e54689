/*
 * Handles a click on an update prompt using the owner, update link, context, announcement and
 * title captured at construction. The link is parsed into a Uri that becomes the data of an
 * intent, and the intent goes with the context to a helper. Then the same values are passed to a
 * static method on the D returned by G._access$0 for the owner.
 */
package kotlin;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.guard.AndroidUiHelper;
import app.update.hidden.UpdateDialogs;

import okio._u6dfu6e6u6e1u6e8u6e1;

import app.startup.StateMachine;

class T implements View.OnClickListener {

    /**
     * Held as raw shorts and turned into text only at click time; _ۣۢ۠ۥ returns this same array,
     * so writes through it change every later decode.
     */
    private static final short[] short_ = {1588, 1595, 1585, 1575, 1594, 1596, 1585, 1659, 1596, 1595, 1569, 1584, 1595, 1569, 1659, 1588, 1590, 1569, 1596, 1594, 1595, 1659, 1539, 1564, 1552, 1538};
    private final String val$announcement;
    private final Context val$context;
    private final G this$0;
    private final String val$Biaoti;
    private final String val$updateLink;

    /**
     * Parameter order differs from field order: the update link is second and the title last.
     */
    T(G owner, String updateLink, Context context, String announcement, String title) {
        // Double.valueOf throws NumberFormatException if the helper's string is not numeric, which
        // aborts construction before any field is set.
        Double parsed = Double.valueOf(_u6dfu6e6u6e1u6e8u6e1._۟ۤۨۦۦ("CBBBDb"));
        this.val$updateLink = updateLink;
        this.val$Biaoti = title;
        System.out.println(parsed);
        this.this$0 = owner;
        this.val$context = context;
        this.val$announcement = announcement;
    }

    static G _access$0(T listener) {
        return _ۢۦ۠ۦ(listener);
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        Uri uri = UpdateDialogs.parseUri(_ۣۨۤۦ(this));
        // the intent action is decoded from short_
        Intent intent = new Intent(AndroidUiHelper.buildString(_ۣۢ۠ۥ(), 0, StateMachine.predicateValue ^ 0xfffffdec, 1621), uri);
        _u6dfu6e6u6e1u6e8u6e1.ۦۦ۠(_ۧ۠ۧ۟(this), intent);
        // Arguments go in the order context, announcement, title, link, matching the casts in
        // _۟ۥۨ۟ۤ.
        _۟ۥۨ۟ۤ(_۟۠ۥ۠۠(_ۢۦ۠ۦ(this)), _ۧ۠ۧ۟(this), _ۧ۟ۦ(this), _ۤۦۦۨ(this), _ۣۨۤۦ(this));
    }

    public static short[] _ۣۢ۠ۥ() {
        return short_;
    }

    /**
     * Each accessor casts its Object argument, so anything other than a T throws
     * ClassCastException.
     */
    public static String _ۣۨۤۦ(Object instance) {
        return ((T) instance).val$updateLink;
    }

    public static String _ۤۦۦۨ(Object instance) {
        return ((T) instance).val$Biaoti;
    }

    public static String _ۧ۟ۦ(Object instance) {
        return ((T) instance).val$announcement;
    }

    public static Context _ۧ۠ۧ۟(Object instance) {
        return ((T) instance).val$context;
    }

    public static G _ۢۦ۠ۦ(Object instance) {
        return ((T) instance).this$0;
    }

    public static D _۟۠ۥ۠۠(Object outer) {
        return G._access$0((G) outer);
    }

    public static void _۟ۥۨ۟ۤ(Object dialog, Object context, Object announcement, Object title, Object updateLink) {
        D.access$1000018((D) dialog, (Context) context, (String) announcement, (String) title, (String) updateLink);
    }
}
