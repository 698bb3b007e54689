/*
 * Handles a click on an update dialog button. The constructor stores an owner, a link, a context
 * and an announcement in fields, and static accessors read them back from an Object cast to Q.
 * onClick turns the link into a Uri and wraps it in an Intent whose action is decoded from the
 * short table. It hands context and Intent to one helper and the dialog to another, then forwards
 * all four stored values to D.access$2100. Each method loops over a switch on an int state, taking
 * the next state from a stateOf key lookup or from arithmetic on static counters in
 * AppUpdateUtils, UpdateDialogs, AndroidUiHelper, StateMachine and _u6dfu6e6u6e1u6e8u6e1. Many
 * cases also write those counters, so one method's run can change the path the next one takes.
 */
package okio;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import app.guard.AndroidUiHelper;
import app.guard.AppUpdateUtils;
import app.update.hidden.UpdateDialogs;

import app.startup.StateMachine;

// Dialog button listener: opens the update link and passes owner, context, announcement and link on to the owner.
// Every method runs as a state machine whose next state comes from a decoded key.
class Q
implements DialogInterface.OnClickListener {
    // Encoded intent action, decoded by UpdateDialogs.decodeShorts.
    private static final short[] short_ = new short[]{2583, 2584, 2578, 2564, 2585, 2591, 2578, 2648, 2591, 2584, 2562, 2579, 2584, 2562, 2648, 2583, 2581, 2562, 2591, 2585, 2584, 2648, 2592, 2623, 2611, 2593};
    /**
     * Owner passed to the constructor; read back only through _۟۠ۦۡۡ, which both _access$0 and the
     * click handler use.
     */
    private D this$0;
    /**
     * Context stored by the constructor and returned by ۥۢۥۥ; onClick uses it twice, once with the
     * built Intent and once as a forwarded argument.
     */
    private Context val$context;
    /**
     * Announcement text, read back by _ۣۡۤۡ and forwarded unchanged from onClick; nothing in this
     * class parses or checks it.
     */
    private String val$announcement;
    /**
     * Update link, read through _ۣ۟ۧ۟ۥ twice per click: once to build the Uri and once as the last
     * forwarded argument.
     */
    private String val$updateLink;

    /**
     * Each argument is stored by its own case, and the order comes from the state values; the loop
     * returns from state 1750814. A field whose case has not run before that return stays null,
     * and its accessor then hands back null. Cases here also write UpdateDialogs.counter and
     * AppUpdateUtils.counter, which later branches in every method read.
     */
    Q(D owner, String updateLink, Context context, String announcement) {
        int state = AppUpdateUtils.stateOf("\u06df\u06e2");
        Float f = null;
        while (true) {
            String nextKey;
            switch (state) {
                case 56291:
                    this$0 = owner;
                    // The product uses live counters, so the next case depends on their current
                    // values, not on a key. With StateMachine.counter at 0 the product is 0 and
                    // the state becomes 1736965.
                    state = StateMachine.counter * _u6dfu6e6u6e1u6e8u6e1._ۣۡۦۡ + 1736965;
                    continue;
                case 56352:
                    if (AppUpdateUtils.probe() <= 0) {
                        // Subtraction binds tighter than ^, so this is (_ۣۡۦۡ -
                        // AndroidUiHelper.counter) ^ 0xffe54869; when the two counters are equal
                        // the state is the constant itself.
                        state = _u6dfu6e6u6e1u6e8u6e1._ۣۡۦۡ - AndroidUiHelper.counter ^ 0xffe54869;
                        continue;
                    }
                    break;
                case 1747927:
                    {
                        val$updateLink = updateLink;
                        String key;
                        // When UpdateDialogs.counter is zero or below, probe() runs only for its
                        // side effect before the key is chosen; its return value is dropped.
                        if (UpdateDialogs.counter <= 0) {
                            AppUpdateUtils.probe();
                            key = "\u06df\u06e2";
                        } else {
                            key = "\u06e8\u06e5\u06e8";
                        }
                        state = AndroidUiHelper.stateOf(key);
                        continue;
                    }
                case 1748677:
                    break;
                case 1750693:
                    {
                        // Float.valueOf throws NumberFormatException if the decoded text is not a
                        // float literal; f is only printed later, in case 1753416.
                        f = Float.valueOf(AppUpdateUtils.decode("8qCvWOkFBnyaHmXXqxAroXMPhI"));
                        String key;
                        if (AppUpdateUtils.counter >= 0) {
                            // This write is seen by every later read of UpdateDialogs.counter,
                            // including the tail at the end of this loop and the branches in the
                            // other methods.
                            UpdateDialogs.counter = 15;
                            key = "\u06e3\u06e4\u06e6";
                        } else {
                            key = "\u06e6\u06df\u06e1";
                        }
                        state = AppUpdateUtils.stateOf(key);
                        continue;
                    }
                case 1750814:
                    return;
                case 1752486:
                    state = (_u6dfu6e6u6e1u6e8u6e1._ۣۡۦۡ ^ StateMachine.counter) + 55750;
                    continue;
                case 1753416:
                    // Prints the Float from case 1750693, or null if that case has not run yet in
                    // this constructor call.
                    System.out.println(f);
                    if (AndroidUiHelper.counter <= 0) {
                        state = AppUpdateUtils.stateOf("\u06e3\u06e8\u06e3");
                        continue;
                    }
                    nextKey = "\u06e3\u06e8\u06e3";
                    state = _u6dfu6e6u6e1u6e8u6e1._ۣ۟ۡۨ۟(nextKey);
                    continue;
                case 1754406:
                    {
                        val$announcement = announcement;
                        String key;
                        if (UpdateDialogs.probe() <= 0) {
                            AppUpdateUtils.counter = 95;
                            key = "\u06e5\u06e0\u06e1";
                        } else {
                            key = "\u06e1\u06e1";
                        }
                        state = _u6dfu6e6u6e1u6e8u6e1._ۣ۟ۡۨ۟(key);
                        continue;
                    }
                case 1755531:
                    val$context = context;
                    // The probe() result chooses nothing: both outcomes continue with the same
                    // key.
                    if (AppUpdateUtils.probe() <= 0) {}
                    nextKey = "\u06e7\u06e0\u06df";
                    state = _u6dfu6e6u6e1u6e8u6e1._ۣ۟ۡۨ۟(nextKey);
                    continue;
                default:
                    // An unmatched state is left unchanged and the switch is entered again with
                    // it.
                    continue;
            }
            // Shared tail for the plain breaks: OR of two counters plus 1751279, so with both
            // counters at 0 the state is 1751279.
            state = (AppUpdateUtils.counter | UpdateDialogs.counter) + 1751279;
        }
    }

    /**
     * Returns the same owner as _۟۠ۦۡۡ, for a caller that already holds a Q.
     */
    static D _access$0(Q q) {
        return _۟۠ۦۡۡ(q);
    }

    /**
     * Returns the owner field of the argument. State 1749576 reads it, 1748641 copies it into
     * result, and 1753485 returns result. Case 1749765 resets result to null, so if it runs after
     * the copy the method returns null. A non-Q argument throws ClassCastException at the cast,
     * and null throws NullPointerException at the field read.
     */
    public static D _۟۠ۦۡۡ(Object object) {
        int state = _u6dfu6e6u6e1u6e8u6e1._ۣ۟ۡۨ۟("\u06e1\u06e2\u06e8");
        D owner = null;
        D result = null;
        while (true) {
            String nextKey;
            String stepKey;
            switch (state) {
                case 56382:
                case 1747867:
                    nextKey = "\u06e6\u06e1\u06e8";
                    break;
                case 1748641:
                    if (_u6dfu6e6u6e1u6e8u6e1._ۧ۟۟ۨ() >= 0) {
                        AppUpdateUtils.probe();
                        state = UpdateDialogs.stateOf("\u06e0\u06e6\u06e1");
                        result = owner;
                        continue;
                    }
                    // + binds before ^, so this is (AppUpdateUtils.counter + _ۣۡۦۡ) ^ 0xffe53d9f;
                    // result is set to owner on both branches.
                    state = AppUpdateUtils.counter + _u6dfu6e6u6e1u6e8u6e1._ۣۡۦۡ ^ 0xffe53d9f;
                    result = owner;
                    continue;
                case 1748711:
                    // When AndroidUiHelper.probe() is zero or more, control falls through into
                    // case 1748733.
                    if (AndroidUiHelper.probe() < 0) {
                        String key;
                        // When AppUpdateUtils.counter is a multiple of 6636, including 0, the
                        // remainder is 0 and this division throws ArithmeticException.
                        if (UpdateDialogs.counter / (AppUpdateUtils.counter % 6636) != 0) {
                            StateMachine.counter = 18;
                            key = "\u06e8\u06e7\u06e2";
                        } else {
                            key = "\u06e2\u06df\u06e5";
                        }
                        state = AppUpdateUtils.stateOf(key);
                        continue;
                    }
                case 1748733:
                    // The expression reduces to StateMachine.counter | 0x2da, which is negative
                    // exactly when StateMachine.counter is negative.
                    if ((StateMachine.counter | (StateMachine.counter | 0x2da)) < 0) {
                        // Square of AndroidUiHelper.counter plus 1669406; with the counter at 0
                        // the state is 1669406.
                        state = AndroidUiHelper.counter * AndroidUiHelper.counter + 1669406;
                        continue;
                    }
                    StateMachine.counter = 43;
                    stepKey = "\u06e3\u06e5\u06e1";
                    state = StateMachine.stateOf(stepKey);
                    continue;
                case 1749576:
                    owner = ((Q) object).this$0;
                    // A zero AndroidUiHelper.counter makes the product 0, which takes the
                    // key-lookup branch.
                    if (AndroidUiHelper.counter * (_u6dfu6e6u6e1u6e8u6e1._ۣۡۦۡ * -9948) <= 0) {
                        state = AndroidUiHelper.stateOf("\u06e4\u06e8\u06e3");
                        continue;
                    }
                    state = 0xffe55360 ^ (_u6dfu6e6u6e1u6e8u6e1._ۣۡۦۡ ^ UpdateDialogs.counter);
                    continue;
                case 1749765:
                    stepKey = "\u06e8\u06e7\u06e2";
                    result = null;
                    state = StateMachine.stateOf(stepKey);
                    continue;
                case 1751775:
                    if (AppUpdateUtils.counter >= 0) {
                        _u6dfu6e6u6e1u6e8u6e1._ۧ۟۟ۨ();
                    }
                    state = _u6dfu6e6u6e1u6e8u6e1._ۣ۟ۡۨ۟("\u06e2\u06e5\u06e8");
                    continue;
                case 1753485:
                    return result;
                case 1755462:
                    if (AppUpdateUtils.probe() <= 0) {
                        AndroidUiHelper.probe();
                        nextKey = "\u06e2\u06e2\u06e6";
                        break;
                    }
                    state = AppUpdateUtils.stateOf("\u06e1\u06e2\u06e8");
                    continue;
                case 1755587:
                    // The divisor is zero only when StateMachine.counter equals 0xffffda42 as an
                    // int, and the division then throws ArithmeticException.
                    if (UpdateDialogs.counter / (StateMachine.counter ^ 0xffffda42) != 0) {
                        state = StateMachine.stateOf("\u06e1\u06e2\u06e8");
                        continue;
                    }
                    nextKey = "\u06e0\u06e6\u06e1";
                    break;
                default:
                    continue;
            }
            state = StateMachine.stateOf(nextKey);
        }
    }

    /**
     * Casts the four Object arguments to D, Context, String and String and passes them in that
     * order to D.access$2100 in state 1752585. The method returns from state 56421. An argument
     * with another runtime type throws ClassCastException. The Long parsed in 1748895 is only
     * printed.
     */
    public static void _۟ۥۤۡۧ(Object owner, Object context, Object announcement, Object updateLink) {
        Long number = null;
        int state = AndroidUiHelper.stateOf("\u06e3\u06e3\u06e4");
        while (true) {
            String nextKey;
            switch (state) {
                case 56421:
                    return;
                case 56512:
                    if (AndroidUiHelper.probe() >= 0) {
                        StateMachine.counter = 34;
                        state = AndroidUiHelper.stateOf("\u06e7\u06e5\u06e2");
                        continue;
                    }
                    // x | x is x, so this is _ۣۡۦۡ + 1755521.
                    state = (_u6dfu6e6u6e1u6e8u6e1._ۣۡۦۡ | _u6dfu6e6u6e1u6e8u6e1._ۣۡۦۡ) + 1755521;
                    continue;
                case 1746913:
                    // AndroidUiHelper.counter % -3589 is 0 for any multiple of 3589, and the
                    // division then throws. A Java remainder takes the dividend's sign, not the
                    // negative divisor's.
                    if (AppUpdateUtils.counter / (AndroidUiHelper.counter % -3589) >= 0) {
                        AppUpdateUtils.probe();
                        nextKey = "\u06e6\u06e3\u06e1";
                        break;
                    }
                    // x / x is 1 for any nonzero x, giving 1750660, the case that follows; a zero
                    // AppUpdateUtils.counter throws ArithmeticException.
                    state = AppUpdateUtils.counter / AppUpdateUtils.counter + 1750659;
                    continue;
                case 1748895:
                    // Long.decode accepts an optional sign with decimal, 0x, 0X or # hex, or
                    // leading-zero octal, and throws NumberFormatException for anything else.
                    number = Long.decode(_u6dfu6e6u6e1u6e8u6e1._۟ۤۨۦۦ("A2Kcdvgva"));
                    state = StateMachine.stateOf("\u06e3\u06e1\u06e5");
                    continue;
                case 1750599:
                    System.out.println(number);
                    if (AndroidUiHelper.counter <= 0) {
                        StateMachine.counter = 30;
                        state = StateMachine.stateOf("\u06e3\u06e1\u06e5");
                        continue;
                    }
                    state = StateMachine.counter - AndroidUiHelper.counter ^ 0xffff20b2;
                    continue;
                case 1750660:
                    // When UpdateDialogs.probe() is negative, control falls through into case
                    // 1755374.
                    if (UpdateDialogs.probe() >= 0) {
                        // Division binds before |, so this is StateMachine.counter |
                        // (AndroidUiHelper.counter / -1926).
                        if ((StateMachine.counter | AndroidUiHelper.counter / -1926) >= 0) {
                            UpdateDialogs.probe();
                            state = UpdateDialogs.stateOf("\u06e3\u06e8");
                            continue;
                        }
                        state = StateMachine.counter * AndroidUiHelper.counter ^ 0xffe708c3;
                        continue;
                    }
                case 1755374:
                    if (AppUpdateUtils.counter + (_u6dfu6e6u6e1u6e8u6e1._ۣۡۦۡ | 0x11d0) >= 0) {
                        _u6dfu6e6u6e1u6e8u6e1._ۧ۟۟ۨ();
                        state = UpdateDialogs.stateOf("\u06e1\u06e1\u06e8");
                        continue;
                    }
                    // x | x is x, so this is AppUpdateUtils.counter + 57497; at 0 it gives 57497.
                    state = (AppUpdateUtils.counter | AppUpdateUtils.counter) + 57497;
                    continue;
                case 1755337:
                    // When StateMachine.probe() is negative, control falls through into case
                    // 1750751.
                    if (StateMachine.probe() >= 0) {
                        state = (UpdateDialogs.counter | StateMachine.counter) + 1748897;
                        continue;
                    }
                case 1750751:
                    nextKey = "\u06e3\u06e8";
                    break;
                case 1752585:
                    D.access$2100((D) owner, (Context) context, (String) announcement, (String) updateLink);
                    // Division runs before ^, so the test is StateMachine.counter ^
                    // (AppUpdateUtils.counter / 1643); both outcomes are looked up through
                    // StateMachine.
                    state = (StateMachine.counter ^ AppUpdateUtils.counter / 1643) >= 0
                            ? StateMachine.stateOf("\u06df\u06e6\u06e8")
                            : StateMachine.stateOf("\u06e8\u06df\u06e0");
                    continue;
                case 1754564:
                case 1755500:
                    // Two labels share this arithmetic transition.
                    state = (AppUpdateUtils.counter | AndroidUiHelper.counter) ^ 0xffe535f6;
                    continue;
                default:
                    continue;
            }
            state = StateMachine.stateOf(nextKey);
        }
    }

    /**
     * Returns the updateLink field. State 1748645 reads it into link, 1746788 copies it into
     * result, and 1746844 returns result. Case 1754415 clears result, so the outcome depends on
     * whether that case runs after the copy. onClick calls this twice, and each call runs the loop
     * again and writes the shared counters again.
     */
    public static String _ۣ۟ۧ۟ۥ(Object object) {
        int state = _u6dfu6e6u6e1u6e8u6e1._ۣ۟ۡۨ۟("\u06e2\u06e2");
        String link = null;
        String result = null;
        while (true) {
            String nextKey;
            // break select skips the counter test after the switch and goes straight to the lookup
            // of nextKey; a plain break inside the switch runs that test first.
            select: {
                String key;
                switch (state) {
                    case 56384:
                        if (UpdateDialogs.probe() >= 0) {
                            if (AppUpdateUtils.probe() <= 0) {
                                AppUpdateUtils.counter = 54;
                                state = AppUpdateUtils.stateOf("\u06df\u06e4\u06e1");
                                continue;
                            }
                            // x % x is 0 for any nonzero x, so the state is 0x1aaea5, which is
                            // 1748645, the case that reads the link. When AndroidUiHelper.counter
                            // is 0, the % throws ArithmeticException instead.
                            state = AndroidUiHelper.counter % AndroidUiHelper.counter ^ 0x1aaea5;
                            continue;
                        }
                        break;
                    case 56445:
                        // 0xffffea72 has its sign bit set, so the OR is always negative; the sum
                        // is nonnegative only when UpdateDialogs.counter outweighs it.
                        if (UpdateDialogs.counter + (AndroidUiHelper.counter | 0xffffea72) >= 0) {
                            _u6dfu6e6u6e1u6e8u6e1._ۧ۟۟ۨ();
                            key = "\u06e6\u06e1\u06e4";
                            state = AppUpdateUtils.stateOf(key);
                            continue;
                        }
                        nextKey = "\u06e2\u06e7\u06e2";
                        break select;
                    case 1746786:
                        break;
                    case 1746788:
                        nextKey = "\u06df\u06e4\u06e1";
                        result = link;
                        break select;
                    case 1746844:
                        return result;
                    case 1748645:
                        link = ((Q) object).val$updateLink;
                        // Both branches leave link already read; only the next key and the write
                        // to StateMachine.counter differ.
                        if (StateMachine.counter >= 0) {
                            StateMachine.counter = 8;
                            state = AndroidUiHelper.stateOf("\u06e2\u06e1\u06e7");
                            continue;
                        }
                        key = "\u06df\u06e2\u06e7";
                        state = AppUpdateUtils.stateOf(key);
                        continue;
                    case 1749636:
                    case 1749821:
                        if (AndroidUiHelper.probe() >= 0) {
                            AndroidUiHelper.counter = 40;
                            state = _u6dfu6e6u6e1u6e8u6e1._ۣ۟ۡۨ۟("\u06e3\u06e3\u06df");
                            continue;
                        }
                        state = AndroidUiHelper.stateOf("\u06df\u06e4\u06e1");
                        continue;
                    case 1749640:
                        // The condition throws ArithmeticException when AndroidUiHelper.counter is
                        // 3931; otherwise it picks between a lookup and arithmetic.
                        state = StateMachine.counter / (AndroidUiHelper.counter - 3931) != 0
                                ? UpdateDialogs.stateOf("\u06e4\u06e4\u06e1")
                                : (_u6dfu6e6u6e1u6e8u6e1._ۣۡۦۡ | StateMachine.counter) ^ 0xffff23bf;
                        continue;
                    case 1753481:
                        // Doubles StateMachine.counter and adds 1755459; with the counter at 0 the
                        // state is 1755459.
                        state = StateMachine.counter + StateMachine.counter + 1755459;
                        continue;
                    case 1754415:
                        // x ^ x is always 0, so the state is always 56445, the case above; result
                        // is cleared on the way.
                        state = (_u6dfu6e6u6e1u6e8u6e1._ۣۡۦۡ ^ _u6dfu6e6u6e1u6e8u6e1._ۣۡۦۡ) + 56445;
                        result = null;
                        continue;
                    default:
                        continue;
                }
                // Tail for the plain breaks: a nonnegative test picks the first key and also sets
                // UpdateDialogs.counter to 23.
                if ((AppUpdateUtils.counter ^ (AndroidUiHelper.counter | 0x2ec)) >= 0) {
                    UpdateDialogs.counter = 23;
                    nextKey = "\u06df\u06e4";
                } else {
                    nextKey = "\u06e6\u06e1\u06e4";
                }
            }
            state = AppUpdateUtils.stateOf(nextKey);
        }
    }

    /**
     * Returns the announcement field. State 1750664 reads it into text, 1754378 copies it into
     * result, and 1746754 returns result. Case 1747842 sets result to null, so its order relative
     * to the copy decides whether null comes back.
     */
    public static String _ۣۡۤۡ(Object object) {
        int state = AndroidUiHelper.stateOf("\u06e2\u06e4\u06e8");
        String text = null;
        String result = null;
        while (true) {
            String nextKey;
            switch (state) {
                case 1746754:
                    return result;
                case 1747842:
                    // Integer division throws ArithmeticException when _ۣۡۦۡ is 0.
                    state = AndroidUiHelper.counter / _u6dfu6e6u6e1u6e8u6e1._ۣۡۦۡ + 1755413;
                    result = null;
                    continue;
                case 1747933:
                    if (AppUpdateUtils.counter - UpdateDialogs.counter % 7593 >= 0) {
                        state = AppUpdateUtils.stateOf("\u06e0\u06e8\u06e5");
                        continue;
                    }
                    break;
                case 1748618:
                    // Same transition as the fallback branch of case 1749734:
                    // UpdateDialogs.counter minus StateMachine.counter plus 1746857.
                    state = UpdateDialogs.counter - StateMachine.counter + 1746857;
                    continue;
                case 1748704:
                case 1755342:
                    // The divisor is zero when UpdateDialogs.counter equals 0x1ead, and the
                    // division then throws.
                    if (AndroidUiHelper.counter / (UpdateDialogs.counter ^ 0x1ead) != 0) {
                        AndroidUiHelper.counter = 28;
                        nextKey = "\u06e6\u06e7\u06e4";
                        state = StateMachine.stateOf(nextKey);
                        continue;
                    }
                    // % throws ArithmeticException when _ۣۡۦۡ is 0.
                    state = UpdateDialogs.counter % _u6dfu6e6u6e1u6e8u6e1._ۣۡۦۡ + 1746746;
                    continue;
                case 1749734:
                    if (_u6dfu6e6u6e1u6e8u6e1._ۧ۟۟ۨ() <= 0) {
                        if (AppUpdateUtils.counter / (UpdateDialogs.counter % 3740) >= 0) {
                            state = StateMachine.stateOf("\u06e7\u06df\u06e2");
                            continue;
                        }
                        nextKey = "\u06e3\u06e3\u06e8";
                        state = StateMachine.stateOf(nextKey);
                        continue;
                    }
                    state = UpdateDialogs.counter - StateMachine.counter + 1746857;
                    continue;
                case 1750664:
                    text = ((Q) object).val$announcement;
                    state = _u6dfu6e6u6e1u6e8u6e1._ۣ۟ۡۨ۟("\u06e7\u06df\u06e2");
                    continue;
                case 1752485:
                    state = _u6dfu6e6u6e1u6e8u6e1._ۣۡۦۡ - AndroidUiHelper.counter ^ 0xffe54c2a;
                    continue;
                case 1754378:
                    // The divisor is zero when AppUpdateUtils.counter is -3931, and the division
                    // then throws. Both branches copy text into result, and only the first also
                    // sets _ۣۡۦۡ to 3.
                    if (_u6dfu6e6u6e1u6e8u6e1._ۣۡۦۡ / (AppUpdateUtils.counter + 3931) != 0) {
                        _u6dfu6e6u6e1u6e8u6e1._ۣۡۦۡ = 3;
                        state = UpdateDialogs.stateOf("\u06e8\u06df\u06e5");
                        result = text;
                        continue;
                    }
                    state = _u6dfu6e6u6e1u6e8u6e1._ۣۡۦۡ * AppUpdateUtils.counter + 1726069;
                    result = text;
                    continue;
                case 1755400:
                    // Division first: UpdateDialogs.counter | (_ۣۡۦۡ / 5656). A plain break here
                    // reaches the fixed lookup after the switch.
                    if ((UpdateDialogs.counter | _u6dfu6e6u6e1u6e8u6e1._ۣۡۦۡ / 5656) <= 0) {
                        AndroidUiHelper.probe();
                        break;
                    }
                    nextKey = "\u06e1\u06e2\u06e1";
                    state = StateMachine.stateOf(nextKey);
                    continue;
                default:
                    continue;
            }
            state = UpdateDialogs.stateOf("\u06e0\u06e5\u06e7");
        }
    }

    /**
     * Returns the context field. State 1746845 reads it into found, 1752673 copies it into result,
     * and 1747928 returns result. Case 1750626 sets result to null on both its branches, so it
     * decides the outcome if it runs after the copy.
     */
    public static Context ۥۢۥۥ(Object object) {
        int state = UpdateDialogs.stateOf("\u06df\u06e5\u06e7");
        Context found = null;
        Context result = null;
        while (true) {
            String nextKey;
            select: {
                switch (state) {
                    case 56353:
                        state = StateMachine.counter * _u6dfu6e6u6e1u6e8u6e1._ۣۡۦۡ + 1735919;
                        continue;
                    case 1746845:
                        found = ((Q) object).val$context;
                        // 9893 is subtracted before multiplying; with AndroidUiHelper.counter at
                        // 9893 the product is 0 and the first branch runs.
                        if (_u6dfu6e6u6e1u6e8u6e1._ۣۡۦۡ * (AndroidUiHelper.counter - 9893) <= 0) {
                            _u6dfu6e6u6e1u6e8u6e1._ۣۡۦۡ = 43;
                            state = AppUpdateUtils.stateOf("\u06e0\u06e8\u06e1");
                            continue;
                        }
                        nextKey = "\u06e5\u06e6\u06e2";
                        break select;
                    case 1746881:
                        // When _ۧ۟۟ۨ() is zero or more, the plain break runs the tail test after
                        // the switch.
                        if (_u6dfu6e6u6e1u6e8u6e1._ۧ۟۟ۨ() < 0) {
                            if (UpdateDialogs.counter * (_u6dfu6e6u6e1u6e8u6e1._ۣۡۦۡ + 2788) <= 0) {
                                state = _u6dfu6e6u6e1u6e8u6e1._ۣ۟ۡۨ۟("\u06e3\u06e3\u06e4");
                                continue;
                            }
                            nextKey = "\u06df\u06e4\u06e2";
                            break select;
                        }
                        break;
                    case 1747928:
                        return result;
                    case 1747929:
                        break;
                    case 1748671:
                        // Subtraction binds before |, so the test is _ۣۡۦۡ | (StateMachine.counter
                        // - 7870); it only decides the counter write, and the next key is the same
                        // either way.
                        if ((_u6dfu6e6u6e1u6e8u6e1._ۣۡۦۡ | StateMachine.counter - 7870) >= 0) {
                            StateMachine.counter = 71;
                        }
                        state = UpdateDialogs.stateOf("\u06e3\u06e2\u06e1");
                        continue;
                    case 1750626:
                        if ((AppUpdateUtils.counter ^ AppUpdateUtils.counter / -1677) >= 0) {
                            StateMachine.counter = 82;
                            state = StateMachine.stateOf("\u06df\u06e4\u06e2");
                            result = null;
                            continue;
                        }
                        result = null;
                        state = _u6dfu6e6u6e1u6e8u6e1._ۣ۟ۡۨ۟("\u06e6\u06e8\u06e3");
                        continue;
                    case 1750660:
                    case 1752490:
                        {
                            String key;
                            if (_u6dfu6e6u6e1u6e8u6e1._ۣۡۦۡ * (AppUpdateUtils.counter | 0x13ca) <= 0) {
                                AndroidUiHelper.probe();
                                key = "\u06e8\u06df\u06e8";
                            } else {
                                key = "\u06e0\u06e8\u06e0";
                            }
                            state = UpdateDialogs.stateOf(key);
                            continue;
                        }
                    case 1752673:
                        if (AndroidUiHelper.counter <= 0) {
                            StateMachine.counter = 41;
                            result = found;
                            state = _u6dfu6e6u6e1u6e8u6e1._ۣ۟ۡۨ۟("\u06e6\u06e8\u06e3");
                            continue;
                        }
                        state = _u6dfu6e6u6e1u6e8u6e1._ۣۡۦۡ + AppUpdateUtils.counter + 1748934;
                        result = found;
                        continue;
                    case 1753697:
                        if (StateMachine.probe() >= 0) {
                            StateMachine.counter = 84;
                            nextKey = "\u06e5\u06e6\u06e2";
                            break select;
                        }
                        state = (_u6dfu6e6u6e1u6e8u6e1._ۣۡۦۡ ^ StateMachine.counter) + 1751949;
                        continue;
                    default:
                        continue;
                }
                // Tail for the plain breaks: a lookup when UpdateDialogs.counter is zero or below,
                // otherwise the XOR of two counters plus 1748206.
                if (UpdateDialogs.counter <= 0) {
                    UpdateDialogs.probe();
                    state = AndroidUiHelper.stateOf("\u06df\u06e5\u06e2");
                    continue;
                }
                state = (StateMachine.counter ^ AppUpdateUtils.counter) + 1748206;
                continue;
            }
            state = StateMachine.stateOf(nextKey);
        }
    }

    /**
     * Returns the class's own static short_ array, not a copy. State 1749671 loads it, 1748865
     * copies it into result, and 1750817 returns result, while 56323 clears result. A caller that
     * writes into the returned array changes what every later call receives.
     */
    public static short[] ۦۧۨۦ() {
        int state = UpdateDialogs.stateOf("\u06e6\u06df\u06e8");
        short[] table = null;
        short[] result = null;
        while (true) {
            String nextKey;
            switch (state) {
                case 56323:
                    state = UpdateDialogs.stateOf("\u06e2\u06df\u06e4");
                    result = null;
                    continue;
                case 1746781:
                case 1754600:
                    // % runs before ^; a zero StateMachine.counter throws ArithmeticException.
                    state = AppUpdateUtils.counter % StateMachine.counter ^ 0xffe54910;
                    continue;
                case 1748765:
                    if (UpdateDialogs.counter <= 0) {
                        UpdateDialogs.probe();
                        state = UpdateDialogs.stateOf("\u06e1\u06e4\u06e0");
                        continue;
                    }
                    state = AndroidUiHelper.counter * UpdateDialogs.counter ^ 0x2b115;
                    continue;
                case 1748865:
                    if (_u6dfu6e6u6e1u6e8u6e1._ۣۡۦۡ >= 0) {
                        state = AppUpdateUtils.stateOf("\u06e8\u06e7\u06e7");
                        result = table;
                        continue;
                    }
                    state = _u6dfu6e6u6e1u6e8u6e1._ۣۡۦۡ ^ UpdateDialogs.counter ^ 0xffe54ae0;
                    result = table;
                    continue;
                case 1749575:
                    if (AndroidUiHelper.probe() >= 0) {
                        AndroidUiHelper.counter = 59;
                        state = AppUpdateUtils.stateOf("\u06e6\u06e6\u06e1");
                        continue;
                    }
                    nextKey = "\u06df\u06e2\u06e0";
                    break;
                case 1749671:
                    table = short_;
                    // Division runs before ^, and a zero AppUpdateUtils.counter throws. When the
                    // quotient is 0 the state is 0x1aaf81, which is 1748865, the case that copies
                    // the table into result.
                    state = 0x1aaf81 ^ StateMachine.counter / AppUpdateUtils.counter;
                    continue;
                case 1750817:
                    return result;
                case 1753423:
                    // When _ۧ۟۟ۨ() is zero or more, control falls through into case 1753633.
                    if (_u6dfu6e6u6e1u6e8u6e1._ۧ۟۟ۨ() < 0) {
                        String key;
                        if (StateMachine.counter >= 0) {
                            StateMachine.counter = 9;
                            key = "\u06e0\u06e3";
                        } else {
                            key = "\u06e2\u06e2\u06e7";
                        }
                        state = AppUpdateUtils.stateOf(key);
                        continue;
                    }
                case 1753633:
                    // 792 is subtracted before multiplying; the product is positive when both
                    // factors are nonzero and share a sign.
                    if (_u6dfu6e6u6e1u6e8u6e1._ۣۡۦۡ * (UpdateDialogs.counter - 792) > 0) {
                        state = UpdateDialogs.stateOf("\u06e1\u06e4\u06e0");
                        continue;
                    }
                    nextKey = "\u06e8\u06e7\u06e2";
                    break;
                case 1755592:
                    if (AppUpdateUtils.probe() <= 0) {
                        StateMachine.counter = 58;
                        state = StateMachine.stateOf("\u06e2\u06e4\u06e0");
                        continue;
                    }
                    state = AppUpdateUtils.stateOf("\u06e6\u06df\u06e8");
                    continue;
                default:
                    continue;
            }
            state = UpdateDialogs.stateOf(nextKey);
        }
    }

    /**
     * Handles the press. State 1746820 parses the link into uri, 1754624 builds the Intent, and
     * 1748703 hands the context and Intent to a helper. Then 1752583 hands the dialog to another
     * helper, 1753604 forwards the four stored values, and 1753664 returns. uri and intent start
     * null, so a case that uses one reads null unless its setter ran earlier in this call. The
     * button index n is never read.
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int n) {
        int state = AppUpdateUtils.stateOf("\u06df\u06e3\u06e8");
        Uri uri = null;
        Intent intent = null;
        Double d = null;
        while (true) {
            String nextKey;
            String altKey;
            String skipKey;
            String stepKey;
            switch (state) {
                case 1746813:
                    System.out.println(d);
                    if (StateMachine.counter / (StateMachine.counter * -3219) != 0) {
                        StateMachine.counter = 6;
                        nextKey = "\u06e6\u06e5\u06e3";
                        break;
                    }
                    nextKey = "\u06e6\u06e7\u06e1";
                    break;
                case 1746820:
                    // _ۣ۟ۧ۟ۥ runs its own loop to fetch the link, which is then parsed.
                    uri = UpdateDialogs.parseUri(_ۣ۟ۧ۟ۥ(this));
                    stepKey = "\u06e7\u06e7\u06e0";
                    state = _u6dfu6e6u6e1u6e8u6e1._ۣ۟ۡۨ۟(stepKey);
                    continue;
                case 1748703:
                    // Uses the intent from case 1754624 and a fresh context lookup; the helper's
                    // result is not kept.
                    _u6dfu6e6u6e1u6e8u6e1.ۦۦ۠(ۥۢۥۥ(this), intent);
                    if ((AndroidUiHelper.counter ^ UpdateDialogs.counter * 6717) <= 0) {
                        AndroidUiHelper.counter = 15;
                        altKey = "\u06e4\u06e1\u06e1";
                        state = UpdateDialogs.stateOf(altKey);
                        continue;
                    }
                    skipKey = "\u06e5\u06e3\u06e5";
                    state = UpdateDialogs.stateOf(skipKey);
                    continue;
                case 1748804:
                    // Double.valueOf throws NumberFormatException unless the decoded text parses as
                    // a double.
                    d = Double.valueOf(StateMachine.decode("MU9ElVoy68omiljRnCXkDwWh"));
                    // + binds before |: AppUpdateUtils.counter | (AndroidUiHelper.counter + 20).
                    if ((AppUpdateUtils.counter | AndroidUiHelper.counter + 20) >= 0) {
                        UpdateDialogs.probe();
                        state = UpdateDialogs.stateOf("\u06e1\u06e2\u06e0");
                        continue;
                    }
                    // Equal counters XOR to 0, giving 1747525.
                    state = (AndroidUiHelper.counter ^ AppUpdateUtils.counter) + 1747525;
                    continue;
                case 1750655:
                    // When _ۧ۟۟ۨ() is negative, control falls through into case 1751530.
                    if (_u6dfu6e6u6e1u6e8u6e1._ۧ۟۟ۨ() >= 0) {
                        if (UpdateDialogs.counter * (AndroidUiHelper.counter + 1319) <= 0) {
                            state = StateMachine.stateOf("\u06e1\u06e5\u06e8");
                            continue;
                        }
                        altKey = "\u06e1\u06e5\u06e8";
                        state = UpdateDialogs.stateOf(altKey);
                        continue;
                    }
                case 1751530:
                    state = (StateMachine.counter | AppUpdateUtils.counter) ^ 0xffe53fb7;
                    continue;
                case 1751556:
                    // For a counter smaller than 5887 in magnitude, x % 5887 is x and the XOR is
                    // 0. For 5887 it is 5887 ^ 0 = 5887, which takes the first branch.
                    if ((UpdateDialogs.counter ^ UpdateDialogs.counter % 5887) != 0) {
                        StateMachine.counter = 15;
                        stepKey = "\u06e3\u06e1\u06e2";
                        state = _u6dfu6e6u6e1u6e8u6e1._ۣ۟ۡۨ۟(stepKey);
                        continue;
                    }
                    stepKey = "\u06df\u06e3\u06e8";
                    state = _u6dfu6e6u6e1u6e8u6e1._ۣ۟ۡۨ۟(stepKey);
                    continue;
                case 1752583:
                    _u6dfu6e6u6e1u6e8u6e1._ۣ۟ۤ(dialogInterface);
                    // The divisor is zero when UpdateDialogs.counter equals 0xffffebb5, and the
                    // division then throws ArithmeticException.
                    if (UpdateDialogs.counter / (UpdateDialogs.counter ^ 0xffffebb5) != 0) {
                        AndroidUiHelper.counter = 67;
                        skipKey = "\u06e4\u06e0\u06e6";
                        state = UpdateDialogs.stateOf(skipKey);
                        continue;
                    }
                    state = (AndroidUiHelper.counter | AndroidUiHelper.counter) ^ 0x1ac31b;
                    continue;
                case 1753604:
                    // Java evaluates arguments left to right, so the four accessors run in this
                    // order, each with its own loop and counter writes, before _۟ۥۤۡۧ casts and
                    // forwards them.
                    _۟ۥۤۡۧ(_۟۠ۦۡۡ(this), ۥۢۥۥ(this), _ۣۡۤۡ(this), _ۣ۟ۧ۟ۥ(this));
                    nextKey = "\u06e3\u06e3\u06df";
                    break;
                case 1753664:
                    return;
                case 1754624:
                    // decodeShorts receives the table, 0, a value derived from
                    // AppUpdateUtils.counter, and 2678. Intent(String, Uri) uses the decoded text
                    // as the action and uri as the data, which is null if case 1746820 has not
                    // run.
                    intent = new Intent(UpdateDialogs.decodeShorts(ۦۧۨۦ(), 0,
                            AppUpdateUtils.counter ^ 0xfffffc3d, 2678), uri);
                    if (StateMachine.counter >= 0) {
                        state = UpdateDialogs.stateOf("\u06e3\u06e3\u06df");
                        continue;
                    }
                    state = UpdateDialogs.stateOf("\u06e1\u06e2\u06e0");
                    continue;
                default:
                    continue;
            }
            state = AppUpdateUtils.stateOf(nextKey);
        }
    }
}
