/*
 * Handles a click on a dialog by writing a boolean flag through a preferences editor, showing a
 * short message and dismissing the dialog that the listener holds. The constructor stores the
 * outer object, the dialog and the context in fields, and static accessors read those fields back
 * from an instance, so onClick gets them only through those accessors. Every method runs a loop
 * over an integer state: each switch case does one step and picks the next state, either through a
 * helper's stateOf lookup on a key string or through arithmetic on the static opaqueValue fields
 * of the helper classes. Several cases assign to those static fields, so one call can change which
 * cases a later call in this class takes.
 */
package kotlin;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import app.guard.AndroidUiHelper;
import app.guard.AppUpdateUtils;
import app.update.hidden.UpdateDialogs;

import okio._u6dfu6e6u6e1u6e8u6e1;

import app.startup.StateMachine;

// Dialog click handler: stores a flag in shared preferences, shows a toast and dismisses the dialog.
class Xx implements View.OnClickListener {
    /**
     * Shared table of shorts that every text argument in onClick is produced from: _ۢۨ۟ۧ hands it
     * out, and it goes to the helper routines together with a different leading number for each
     * use (0, 7 and 19).
     */
    private static final short[] short_ = {17843, 24729, 27980, 28168, 26728, -26070, 27408, 2770, 2775, 2755, 2758,
            2771, 2754, 2808, 2775, 2773, 2754, 2753, 2772, 1924, 1935, 1934, 1940, 1983, 1939, 1928, 1935, 1943, 1983,
            1921, 1927, 1921, 1929, 1934};
    /**
     * Outer object captured at construction; being private, it is read only through ۥۣۤۢ and the
     * _access$0 bridge.
     */
    private X this$0;
    /**
     * Dialog stored by the constructor and dismissed in onClick through _ۣ۟ۥۡ; it stays null if
     * the constructor's loop returns before its assigning state.
     */
    private AlertDialog val$dialog;
    /**
     * Context used both to open the preferences and to build the message; onClick fetches it
     * through _۟ۥۢ۟ۡ.
     */
    private Context val$context;

    // Every method below steps through states computed from the helper classes until it returns.
    Xx(X x, Context context, AlertDialog dialog) {
        // The starting state comes from a lookup on a key string; each case below handles one
        // state and sets the next, either directly or by breaking out to the lookup on nextKey at
        // the end of the loop.
        int state = _u6dfu6e6u6e1u6e8u6e1._ۣ۟ۡۨ۟("\u06e0\u06e3");
        // Printed in state 1746787 and set only in state 1748739, so if 1746787 runs first the
        // word null is printed.
        Double number = null;
        while (true) {
            String stateKey;
            String nextKey;
            switch (state) {
                case 56323:
                    this$0 = x;
                    // Java divides first: for StateMachine.opaqueValue between -7105 and 7105 the
                    // quotient is 0, so the test reduces to AndroidUiHelper.opaqueValue <= 0.
                    if (AndroidUiHelper.opaqueValue + StateMachine.opaqueValue / 7106 <= 0) {
                        AppUpdateUtils.opaqueValue = 51;
                        state = StateMachine.stateOf("\u06df\u06e2\u06e5");
                        continue;
                    }
                    nextKey = "\u06e1\u06e4\u06e2";
                    break;
                case 1746786:
                    if (AppUpdateUtils.opaqueValue + _u6dfu6e6u6e1u6e8u6e1._ۣۡۦۡ / 4771 >= 0) {
                        AppUpdateUtils.opaqueValue = 75;
                        nextKey = "\u06e2\u06e0\u06e6";
                        break;
                    }
                    // A value OR'd with itself is unchanged, so the next state is
                    // UpdateDialogs.opaqueValue XOR 0xde29; for example 0 gives 56873.
                    state = (UpdateDialogs.opaqueValue | UpdateDialogs.opaqueValue) ^ 0xde29;
                    continue;
                case 1746787:
                    System.out.println(number);
                    if (AndroidUiHelper.opaqueValue % (AppUpdateUtils.opaqueValue + 1785) <= 0) {
                        AndroidUiHelper.opaqueValue = 69;
                        state = AndroidUiHelper.stateOf("\u06df\u06e4\u06e5");
                        continue;
                    }
                    state = AppUpdateUtils.stateOf("\u06e1\u06e3\u06df");
                    continue;
                case 1746848:
                    // Stores the dialog that onClick later dismisses.
                    val$dialog = dialog;
                    if ((UpdateDialogs.opaqueValue | (UpdateDialogs.opaqueValue | 0xffffec8d)) >= 0) {
                        state = _u6dfu6e6u6e1u6e8u6e1._ۣ۟ۡۨ۟("\u06e1\u06e3\u06e5");
                        continue;
                    }
                    stateKey = "\u06e5\u06e1\u06e8";
                    state = AndroidUiHelper.stateOf(stateKey);
                    continue;
                case 1748733:
                    return;
                case 1748739:
                    number = Double.valueOf(StateMachine.numberFor("vKBS"));
                    if (StateMachine.opaqueValue >= 0) {
                        UpdateDialogs.opaqueValue = 81;
                        state = AndroidUiHelper.stateOf("\u06e0\u06e3");
                        continue;
                    }
                    // Adds twice StateMachine.opaqueValue to the base, so a value of 0 lands on
                    // 1747831 and a value of 500 on 1748831.
                    state = 1747831 + (StateMachine.opaqueValue + StateMachine.opaqueValue);
                    continue;
                case 1748767:
                    val$context = context;
                    // The OR with 0xffffe8b4 always has the sign bit set, so the XOR is
                    // non-negative exactly when UpdateDialogs.opaqueValue is negative.
                    if ((UpdateDialogs.opaqueValue ^ (_u6dfu6e6u6e1u6e8u6e1._ۣۡۦۡ | 0xffffe8b4)) >= 0) {
                        AndroidUiHelper.probe();
                        state = StateMachine.stateOf("\u06e2\u06e1\u06e1");
                        continue;
                    }
                    state = (_u6dfu6e6u6e1u6e8u6e1._ۣۡۦۡ ^ StateMachine.opaqueValue) + 1746307;
                    continue;
                case 1752524:
                    // When the helper's check is negative, this case neither returns nor
                    // continues, so control falls into case 1749634 below.
                    if (_u6dfu6e6u6e1u6e8u6e1._ۧ۟۟ۨ() >= 0) {
                        if ((UpdateDialogs.opaqueValue ^ AppUpdateUtils.opaqueValue % 119) >= 0) {
                            state = AppUpdateUtils.stateOf("\u06e1\u06e3\u06df");
                            continue;
                        }
                        state = _u6dfu6e6u6e1u6e8u6e1._ۣ۟ۡۨ۟("\u06e1\u06e3\u06e5");
                        continue;
                    }
                case 1749634:
                    if ((AppUpdateUtils.opaqueValue ^ AndroidUiHelper.opaqueValue + 7360) >= 0) {
                        UpdateDialogs.opaqueValue = 40;
                        stateKey = "\u06e1\u06e1\u06e8";
                        state = AndroidUiHelper.stateOf(stateKey);
                        continue;
                    }
                    stateKey = "\u06e1\u06e3\u06df";
                    state = AndroidUiHelper.stateOf(stateKey);
                    continue;
                // Values with no case leave state unchanged and re-enter the switch.
                default:
                    continue;
            }
            // Reached only from the cases that break, and each of them sets nextKey for this
            // lookup.
            state = StateMachine.stateOf(nextKey);
        }
    }

    /**
     * Static bridge to the outer object of an instance; it simply delegates to ۥۣۤۢ.
     */
    static X _access$0(Xx xx) {
        return ۥۣۤۢ(xx);
    }

    /**
     * Returns the stored context of o, which must be an Xx: the cast throws ClassCastException for
     * any other type, and a null o fails on the field read. The value moves from loaded to result
     * in state 56573 and is returned in state 1755338, so result is null if the loop returns
     * before state 56573.
     */
    public static Context _۟ۥۢ۟ۡ(Object o) {
        int state = AndroidUiHelper.stateOf("\u06e8\u06e1\u06e7");
        Context loaded = null;
        Context result = null;
        while (true) {
            String stateKey;
            switch (state) {
                case 56573:
                    if (AppUpdateUtils.probe() <= 0) {
                        UpdateDialogs.opaqueValue = 84;
                        state = StateMachine.stateOf("\u06e8\u06df\u06e1");
                        result = loaded;
                        continue;
                    }
                    stateKey = "\u06e8\u06df\u06e1";
                    result = loaded;
                    break;
                case 1746912:
                    if (AndroidUiHelper.probe() >= 0) {
                        stateKey = "\u06e5\u06e4\u06df";
                        result = null;
                        break;
                    }
                    // A value minus itself is 0, so this branch moves to state 1755468 whatever
                    // the field holds.
                    state = AndroidUiHelper.opaqueValue - AndroidUiHelper.opaqueValue + 1755468;
                    result = null;
                    continue;
                case 1755406:
                    if (StateMachine.probe() < 0) {
                        if ((StateMachine.opaqueValue ^ AppUpdateUtils.opaqueValue - 1517) <= 0) {
                            AndroidUiHelper.opaqueValue = 56;
                            state = AppUpdateUtils.stateOf("\u06e3\u06e3\u06e3");
                            continue;
                        }
                        state = (_u6dfu6e6u6e1u6e8u6e1._ۣۡۦۡ | UpdateDialogs.opaqueValue) + 1753502;
                        continue;
                    }
                // Case 1755406 falls through to here when StateMachine.probe() returns zero or
                // more.
                case 1747657:
                    state = (UpdateDialogs.opaqueValue ^ StateMachine.opaqueValue / 5782) <= 0
                            ? AppUpdateUtils.stateOf("\u06e4\u06e6\u06e3")
                            : UpdateDialogs.opaqueValue - _u6dfu6e6u6e1u6e8u6e1._ۣۡۦۡ + 1752033;
                    continue;
                case 1750659:
                case 1752707:
                    // Multiplication binds tighter than the comparison, so the sign of the whole
                    // product picks one of two keys, and both keys go through the same lookup.
                    state = AppUpdateUtils.stateOf(_u6dfu6e6u6e1u6e8u6e1._ۣۡۦۡ
                            * (AppUpdateUtils.opaqueValue * -3600) >= 0 ? "\u06e8\u06e4\u06e5" : "\u06e8\u06df\u06e1");
                    continue;
                case 1750815:
                    state = (AppUpdateUtils.opaqueValue | StateMachine.opaqueValue) + 1755927;
                    continue;
                case 1752608:
                    state = StateMachine.opaqueValue / AndroidUiHelper.opaqueValue + 1746913;
                    continue;
                case 1753481:
                    // The only read of the context field in this method; result picks it up later,
                    // in state 56573.
                    loaded = ((Xx) o).val$context;
                    state = (UpdateDialogs.opaqueValue ^ _u6dfu6e6u6e1u6e8u6e1._ۣۡۦۡ / 981) <= 0
                            ? StateMachine.stateOf("\u06e8\u06e1\u06e7")
                            : _u6dfu6e6u6e1u6e8u6e1._ۣۡۦۡ + AndroidUiHelper.opaqueValue ^ 0xddf7;
                    continue;
                case 1755338:
                    return result;
                case 1755468:
                    // Multiplication binds tighter than XOR, so the product is formed first and
                    // then XOR'd with the constant.
                    state = _u6dfu6e6u6e1u6e8u6e1._ۣۡۦۡ * UpdateDialogs.opaqueValue ^ 0xffe5640d;
                    continue;
                default:
                    continue;
            }
            state = AppUpdateUtils.stateOf(stateKey);
        }
    }

    /**
     * Returns the short_ array itself, not a copy, so a write by any caller would change the table
     * for every later use in onClick.
     */
    public static short[] _ۢۨ۟ۧ() {
        int state = _u6dfu6e6u6e1u6e8u6e1._ۣ۟ۡۨ۟("\u06e5\u06e6\u06e4");
        short[] table = null;
        short[] result = null;
        while (true) {
            String stateKey;
            switch (state) {
                case 56387:
                    if (UpdateDialogs.opaqueValue - (UpdateDialogs.opaqueValue - 1065) <= 0) {
                        state = AppUpdateUtils.stateOf("\u06e6\u06e0\u06e1");
                        result = null;
                        continue;
                    }
                    state = AppUpdateUtils.opaqueValue - UpdateDialogs.opaqueValue + 1748420;
                    result = null;
                    continue;
                case 1746881:
                    stateKey = "\u06e2\u06df\u06e1";
                    break;
                case 1748735:
                    table = short_;
                    state = UpdateDialogs.stateOf("\u06e4\u06e7\u06e0");
                    continue;
                case 1748768:
                    {
                        String nextKey;
                        if (_u6dfu6e6u6e1u6e8u6e1._ۣۡۦۡ >= 0) {
                            AppUpdateUtils.probe();
                            nextKey = "\u06e4\u06e0\u06e7";
                        } else {
                            nextKey = "\u06e5\u06e6\u06e4";
                        }
                        state = AppUpdateUtils.stateOf(nextKey);
                        continue;
                    }
                case 1749572:
                case 1755469:
                    if (UpdateDialogs.opaqueValue <= 0) {
                        AppUpdateUtils.probe();
                        stateKey = "\u06e3\u06e0\u06e8";
                        break;
                    }
                    state = (StateMachine.opaqueValue | StateMachine.opaqueValue) + 1756022;
                    continue;
                case 1750625:
                    if ((UpdateDialogs.opaqueValue | UpdateDialogs.opaqueValue ^ 0xfffffa6e) >= 0) {
                        state = UpdateDialogs.stateOf("\u06e4\u06e7\u06e0");
                        continue;
                    }
                    state = (StateMachine.opaqueValue | StateMachine.opaqueValue) + 56909;
                    continue;
                case 1751741:
                    // Only this state copies the table into result; the sum is XOR'd with the
                    // constant to pick the next state.
                    state = AppUpdateUtils.opaqueValue + UpdateDialogs.opaqueValue ^ 0xffe5373d;
                    result = table;
                    continue;
                case 1752675:
                    if (AndroidUiHelper.probe() <= 0) {
                        if (_u6dfu6e6u6e1u6e8u6e1._ۧ۟۟ۨ() >= 0) {
                            UpdateDialogs.probe();
                            state = AppUpdateUtils.stateOf("\u06e1\u06e3\u06e1");
                            continue;
                        }
                        stateKey = "\u06e1\u06e3\u06e1";
                        break;
                    }
                // Case 1752675 falls through here when AndroidUiHelper.probe() returns more than
                // zero.
                case 1753447:
                    state = StateMachine.stateOf("\u06e3\u06e2\u06e0");
                    continue;
                case 1755500:
                    return result;
                default:
                    continue;
            }
            state = AppUpdateUtils.stateOf(stateKey);
        }
    }

    /**
     * Returns the dialog stored in o, with the same cast and null rules as _۟ۥۢ۟ۡ; loaded becomes
     * result in state 1747742 and is returned in state 1754630.
     */
    public static AlertDialog _ۣ۟ۥۡ(Object o) {
        int state = StateMachine.stateOf("\u06e4\u06e8");
        AlertDialog loaded = null;
        AlertDialog result = null;
        while (true) {
            String stateKey;
            String nextKey;
            switch (state) {
                case 56452:
                    if (_u6dfu6e6u6e1u6e8u6e1._ۧ۟۟ۨ() < 0) {
                        if (UpdateDialogs.probe() <= 0) {
                            AppUpdateUtils.opaqueValue = 3;
                            state = AppUpdateUtils.stateOf("\u06e8\u06e7");
                            continue;
                        }
                        stateKey = "\u06e4\u06df\u06e5";
                        state = StateMachine.stateOf(stateKey);
                        continue;
                    }
                    break;
                case 56575:
                case 1749703:
                    if (AndroidUiHelper.probe() >= 0) {
                        StateMachine.opaqueValue = 78;
                        state = AppUpdateUtils.stateOf("\u06e5\u06e8");
                        continue;
                    }
                    nextKey = "\u06e7\u06e7\u06e6";
                    state = _u6dfu6e6u6e1u6e8u6e1._ۣ۟ۡۨ۟(nextKey);
                    continue;
                case 1747742:
                    if (AndroidUiHelper.opaqueValue <= 0) {
                        state = StateMachine.stateOf("\u06e7\u06e4\u06e2");
                        result = loaded;
                        continue;
                    }
                    state = AndroidUiHelper.opaqueValue + UpdateDialogs.opaqueValue ^ 0x1ac54f;
                    result = loaded;
                    continue;
                case 1747744:
                    if ((AppUpdateUtils.opaqueValue ^ AndroidUiHelper.opaqueValue - 4361) <= 0) {
                        AndroidUiHelper.opaqueValue = 60;
                        stateKey = "\u06e7\u06e7\u06e6";
                        state = StateMachine.stateOf(stateKey);
                        continue;
                    }
                    state = AndroidUiHelper.opaqueValue / StateMachine.opaqueValue ^ 0xdcff;
                    continue;
                case 1749789:
                    if (AndroidUiHelper.opaqueValue <= 0) {
                        AppUpdateUtils.opaqueValue = 25;
                        state = StateMachine.stateOf("\u06e7\u06df\u06e4");
                        result = null;
                        continue;
                    }
                    nextKey = "\u06e0\u06e2\u06e2";
                    result = null;
                    state = _u6dfu6e6u6e1u6e8u6e1._ۣ۟ۡۨ۟(nextKey);
                    continue;
                case 1751498:
                    loaded = ((Xx) o).val$dialog;
                    state = 0x1aa8d2 ^ (AppUpdateUtils.opaqueValue ^ _u6dfu6e6u6e1u6e8u6e1._ۣۡۦۡ);
                    continue;
                case 1753569:
                    // The constant has its sign bit set, so the test holds exactly when
                    // AppUpdateUtils.opaqueValue and _ۣۡۦۡ have different signs, and control then
                    // goes to the key lookup.
                    state = (AppUpdateUtils.opaqueValue ^ (_u6dfu6e6u6e1u6e8u6e1._ۣۡۦۡ ^ 0xffffe5a4)) >= 0
                            ? AndroidUiHelper.stateOf("\u06e4\u06df\u06e5")
                            : AndroidUiHelper.opaqueValue / UpdateDialogs.opaqueValue + 1749789;
                    continue;
                case 1754380:
                    break;
                case 1754533:
                    if (AndroidUiHelper.opaqueValue <= 0) {
                        AppUpdateUtils.opaqueValue = 81;
                        nextKey = "\u06e4\u06e3\u06e0";
                        state = _u6dfu6e6u6e1u6e8u6e1._ۣ۟ۡۨ۟(nextKey);
                        continue;
                    }
                    state = _u6dfu6e6u6e1u6e8u6e1._ۣۡۦۡ + _u6dfu6e6u6e1u6e8u6e1._ۣۡۦۡ ^ 0xffff2352;
                    continue;
                case 1754630:
                    return result;
                default:
                    continue;
            }
            // Cases that break, 56452 when its check is zero or more and 1754380, arrive here
            // instead of at a key lookup, and the sign of AppUpdateUtils.opaqueValue alone picks
            // the next state.
            if (AppUpdateUtils.opaqueValue >= 0) {
                UpdateDialogs.probe();
                state = StateMachine.stateOf("\u06e8\u06e8\u06e7");
                continue;
            }
            // Only negative values get here, so x / x is 1, and 1 XOR 0x1ac1e0 is 1753569, the
            // case that chooses between lookup and arithmetic above.
            state = AppUpdateUtils.opaqueValue / AppUpdateUtils.opaqueValue ^ 0x1ac1e0;
        }
    }

    /**
     * Returns the outer object stored in o: loaded is read in state 1752640, copied to result in
     * state 1749668 and returned in state 1754662, with the same cast and null rules as the other
     * accessors.
     */
    public static X ۥۣۤۢ(Object o) {
        int state = AndroidUiHelper.stateOf("\u06e1\u06e5\u06e7");
        X loaded = null;
        X result = null;
        while (true) {
            String stateKey;
            switch (state) {
                case 1747866:
                    if (AppUpdateUtils.probe() <= 0) {
                        _u6dfu6e6u6e1u6e8u6e1._ۧ۟۟ۨ();
                        stateKey = "\u06e1\u06e4\u06e1";
                        break;
                    }
                    state = StateMachine.opaqueValue / UpdateDialogs.opaqueValue + 1748803;
                    continue;
                case 1748803:
                    if (UpdateDialogs.probe() >= 0) {
                        stateKey = "\u06e5\u06e5\u06e0";
                        break;
                    }
                // Case 1748803 falls into this case when UpdateDialogs.probe() is negative.
                case 1754630:
                    stateKey = "\u06e8\u06e1\u06e1";
                    break;
                case 1749668:
                    if ((UpdateDialogs.opaqueValue ^ AppUpdateUtils.opaqueValue % 6628) >= 0) {
                        StateMachine.opaqueValue = 99;
                        state = AndroidUiHelper.stateOf("\u06e5\u06e5\u06e0");
                        result = loaded;
                        continue;
                    }
                    state = (_u6dfu6e6u6e1u6e8u6e1._ۣۡۦۡ | AndroidUiHelper.opaqueValue) ^ 0xffe539d9;
                    result = loaded;
                    continue;
                case 1750687:
                    state = (UpdateDialogs.opaqueValue | AndroidUiHelper.opaqueValue + 5332) <= 0
                            ? AndroidUiHelper.stateOf("\u06e8\u06e1\u06e1")
                            : _u6dfu6e6u6e1u6e8u6e1._ۣۡۦۡ / UpdateDialogs.opaqueValue ^ 0x1aba09;
                    continue;
                case 1751561:
                case 1753632:
                    // On a negative probe, x % x is 0 for any non-zero x, and 0 XOR 0x1ac626 is
                    // 1754662, the returning case; with x at 0 the remainder throws
                    // ArithmeticException.
                    state = StateMachine.probe() >= 0 ? _u6dfu6e6u6e1u6e8u6e1._ۣ۟ۡۨ۟("\u06e4\u06e7\u06e6")
                            : AppUpdateUtils.opaqueValue % AppUpdateUtils.opaqueValue ^ 0x1ac626;
                    continue;
                case 1752640:
                    loaded = ((Xx) o).this$0;
                    if (StateMachine.opaqueValue >= 0) {
                        UpdateDialogs.opaqueValue = 58;
                        state = UpdateDialogs.stateOf("\u06e2\u06e2\u06e4");
                        continue;
                    }
                    stateKey = "\u06e2\u06e2\u06e4";
                    break;
                case 1753662:
                    if (_u6dfu6e6u6e1u6e8u6e1._ۣۡۦۡ % (AndroidUiHelper.opaqueValue % -6904) >= 0) {
                        state = AppUpdateUtils.stateOf("\u06e0\u06e6\u06e0");
                        result = null;
                        continue;
                    }
                    state = UpdateDialogs.opaqueValue / StateMachine.opaqueValue + 1750688;
                    result = null;
                    continue;
                case 1754662:
                    return result;
                case 1755400:
                    state = AppUpdateUtils.stateOf("\u06e6\u06e7\u06df");
                    continue;
                default:
                    continue;
            }
            state = StateMachine.stateOf(stateKey);
        }
    }

    /**
     * Runs the click as states: open an editor (1753640), put the flag (1750600), apply (1754531),
     * show the message (1750748) and dismiss the dialog (1755343). The order comes entirely from
     * the state values computed along the way, and the view argument is not used.
     */
    @Override
    public void onClick(View view) {
        int state = StateMachine.stateOf("\u06e3\u06e6\u06df");
        // Starts null and is set only in state 1753640, so the put and apply states rely on that
        // state having run first.
        SharedPreferences.Editor editor = null;
        while (true) {
            String stateKey;
            switch (state) {
                case 1750562:
                    return;
                case 1750600:
                    {
                        // Writes true under a name produced from the shared table with 19 and 2016
                        // among the arguments; the third argument is AndroidUiHelper.opaqueValue
                        // XOR 0x110.
                        AppUpdateUtils.putBoolean(editor,
                                _u6dfu6e6u6e1u6e8u6e1._۟ۢۥۤۦ(_ۢۨ۟ۧ(), 19,
                                AndroidUiHelper.opaqueValue ^ 0x110, 2016), true);
                        state = (AndroidUiHelper.opaqueValue | UpdateDialogs.opaqueValue) + 1753700;
                        continue;
                    }
                case 1750748:
                    // Builds a message from the context and a string produced from the table
                    // starting with 0, passes 0 as the last argument to makeText, and shows the
                    // result.
                    AppUpdateUtils.show(UpdateDialogs.makeText(_۟ۥۢ۟ۡ(this),
                            AndroidUiHelper.decode(_ۢۨ۟ۧ(), 0, AppUpdateUtils.opaqueValue ^ 0xfffffc20,
                            3000), 0));
                    // The divisor always has its sign bit set and so is never zero; it lies
                    // between -3845 and -1, and the quotient is non-zero once
                    // StateMachine.opaqueValue reaches the divisor's magnitude.
                    if (StateMachine.opaqueValue / (UpdateDialogs.opaqueValue | 0xfffff0fb) != 0) {
                        UpdateDialogs.opaqueValue = 14;
                        state = StateMachine.stateOf("\u06e8\u06df\u06e6");
                        continue;
                    }
                    state = _u6dfu6e6u6e1u6e8u6e1._ۣ۟ۡۨ۟("\u06e6\u06e6\u06e8");
                    continue;
                case 1752484:
                    if (UpdateDialogs.opaqueValue <= 0) {
                        StateMachine.probe();
                        state = StateMachine.stateOf("\u06e7\u06e7\u06e3");
                        continue;
                    }
                    state = AndroidUiHelper.opaqueValue + UpdateDialogs.opaqueValue + 1749907;
                    continue;
                case 1753640:
                    // Opens preferences through the context, with a name produced from the table
                    // starting with 7 and a trailing argument of 0, then asks the helper for an
                    // editor on them.
                    editor = _u6dfu6e6u6e1u6e8u6e1.ۦ۠ۦۧ(AppUpdateUtils.getSharedPreferences(_۟ۥۢ۟ۡ(this),
                            AppUpdateUtils.decode(_ۢۨ۟ۧ(), 7, _u6dfu6e6u6e1u6e8u6e1._ۣۡۦۡ ^ 0xffffffe7,
                            2727), 0));
                    // The remainder is taken before the addition; with AppUpdateUtils.opaqueValue
                    // at 0 and a non-zero divisor the next state is 1750724.
                    state = 1750724 + AppUpdateUtils.opaqueValue % AndroidUiHelper.opaqueValue;
                    continue;
                case 1754531:
                    UpdateDialogs.apply(editor);
                    // The second factor lies between -919 and -1, so, barring int overflow, the
                    // product is zero or less exactly when AppUpdateUtils.opaqueValue is zero or
                    // more.
                    if (AppUpdateUtils.opaqueValue * (StateMachine.opaqueValue | 0xfffffc69) <= 0) {
                        stateKey = "\u06e3\u06e0\u06df";
                        break;
                    }
                    stateKey = "\u06e8\u06df\u06e6";
                    break;
                case 1755343:
                    // Closes the dialog read back through _ۣ۟ۥۡ rather than through the field
                    // directly.
                    AppUpdateUtils.dismiss(_ۣ۟ۥۡ(this));
                    if (AndroidUiHelper.opaqueValue <= 0) {
                        state = AndroidUiHelper.stateOf("\u06e6\u06e6\u06e8");
                        continue;
                    }
                    stateKey = "\u06e3\u06e0\u06df";
                    break;
                default:
                    continue;
            }
            // Shared exit for the cases that break; each of them sets stateKey first.
            state = AndroidUiHelper.stateOf(stateKey);
        }
    }
}
