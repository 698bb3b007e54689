package kotlin;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import app.guard.AndroidUiHelper;
import app.guard.AppUpdateUtils;
import app.update.hidden.UpdateDialogs;

import okio._u6dfu6e6u6e1u6e8u6e1;

import app.startup.StateMachine;

/**
 * Click listener for a dialog button. It keeps the object and Context given to the constructor
 * and, on click, builds a Uri and an Intent from slices of short_, hands that Intent with the
 * stored Context to _u6dfu6e6u6e1u6e8u6e1, and passes the stored pair to D.access$2200.
 */
class S implements DialogInterface.OnClickListener {

    /**
     * Set only in the constructor (state 1748896) and read back only through _۟ۤۦۣۧ.
     */
    private D this$0;

    /**
     * Set only in the constructor (state 1747934) and read back only through ۥۣ۠.
     */
    private Context val$context;

    // Encoded character data, read through ۦۢۦ۠() and decoded in onClick
    private static final short[] short_ = {
            (short)2769,
            (short)21440,
            (short)-30043,
            (short)-25073,
            (short)26964,
            (short)2002,
            (short)2013,
            (short)2007,
            (short)1985,
            (short)2012,
            (short)2010,
            (short)2007,
            (short)1949,
            (short)2010,
            (short)2013,
            (short)1991,
            (short)2006,
            (short)2013,
            (short)1991,
            (short)1949,
            (short)2002,
            (short)2000,
            (short)1991,
            (short)2010,
            (short)2012,
            (short)2013,
            (short)1949,
            (short)2021,
            (short)2042,
            (short)2038,
            (short)2020,
    };

    /**
     * Both fields are assigned inside the state loop, not before it, so they hold their values
     * only once states 1748896 and 1747934 have both run before state 1747656 returns.
     */
    S(D d, Context context) {
        float f = 0.0f;
        // Each pass of the loop runs the step selected by the state value in i
        int i = StateMachine.stateFor("\u06e1\u06e8\u06e7");
        while(true) {
            String s;
            // A "break l2" skips the check after the switch and goes straight to the lookup with
            // s. A plain break runs that check first.
            l2 : {
                String s1;
                switch (i) {
                    case 1746879:
                        if(AppUpdateUtils.count() <= 0) {
                            _u6dfu6e6u6e1u6e8u6e1._ۧ۟۟ۨ();
                            s = "\u06df\u06e6\u06e2";
                            break l2;
                        } else {
                            i = _u6dfu6e6u6e1u6e8u6e1._ۣۡۦۡ - UpdateDialogs.value + 1749471;
                            continue;
                        }
                    case 1747656:
                        return ;
                    case 1747657:
                        // Float.parseFloat throws NumberFormatException if the decrypted text is
                        // not a number, and that ends construction.
                        f = Float.parseFloat(UpdateDialogs.decrypt("z8K2pN5qKdBva0Jq"));
                        if(UpdateDialogs.value - UpdateDialogs.value / -4926 <= 0) {
                            UpdateDialogs.value = 4;
                            i = _u6dfu6e6u6e1u6e8u6e1._ۣ۟ۡۨ۟("\u06e0\u06df\u06e8");
                            continue;
                        } else {
                            // Remainder by AppUpdateUtils.mode throws ArithmeticException when
                            // mode is 0.
                            i = _u6dfu6e6u6e1u6e8u6e1._ۣۡۦۡ % AppUpdateUtils.mode + 1754622;
                            continue;
                        }
                    case 1747934:
                        this.val$context = context;
                        i = UpdateDialogs.sign() <= 0 ? UpdateDialogs.stateFor("\u06df\u06e5\u06e5") : _u6dfu6e6u6e1u6e8u6e1._ۣۡۦۡ ^ AndroidUiHelper.flags ^ 0xffe54495;
                        continue;
                    case 1748896:
                        this.this$0 = d;
                        i = _u6dfu6e6u6e1u6e8u6e1._ۣۡۦۡ >= 0 ? AndroidUiHelper.stateFor("\u06e5\u06e7\u06e3") : _u6dfu6e6u6e1u6e8u6e1._ۣ۟ۡۨ۟("\u06e0\u06e8\u06e6");
                        continue;
                    case 1751649:
                        if(AppUpdateUtils.count() <= 0) {
                            if(AppUpdateUtils.mode - (AppUpdateUtils.mode | 0xfffff93e) >= 0) {
                                AndroidUiHelper.prepare();
                                s1 = "\u06e4\u06e4\u06e1";
                                i = UpdateDialogs.stateFor(s1);
                                continue;
                            }
                            s1 = "\u06e0\u06df\u06e8";
                            i = UpdateDialogs.stateFor(s1);
                            continue;
                        }
                        break;
                    case 1752705:
                        break;
                    case 1754601:
                        System.out.println(f);
                        if(_u6dfu6e6u6e1u6e8u6e1._ۧ۟۟ۨ() >= 0) {
                            _u6dfu6e6u6e1u6e8u6e1._ۧ۟۟ۨ();
                            i = AndroidUiHelper.stateFor("\u06e1\u06e8\u06e7");
                            continue;
                        } else {
                            s1 = "\u06e0\u06df\u06e7";
                        }
                        i = UpdateDialogs.stateFor(s1);
                        continue;
                    default:
                        continue;
                }
                if((AppUpdateUtils.mode | UpdateDialogs.value - 1496) >= 0) {
                    i = AndroidUiHelper.stateFor("\u06e5\u06e8\u06df");
                    continue;
                }
                s = "\u06e0\u06df\u06e7";
            }
            i = AndroidUiHelper.stateFor(s);
        }
    }

    /**
     * Accessor with the same result as _۟ۤۦۣۧ(s).
     */
    static D _access$0(S s) {
        return _۟ۤۦۣۧ(s);
    }

    /**
     * Returns the this$0 field of o. o must be an S, or the cast in state 1755404 throws
     * ClassCastException.
     */
    public static D _۟ۤۦۣۧ(Object o) {
        int i = _u6dfu6e6u6e1u6e8u6e1._ۣ۟ۡۨ۟("\u06e3\u06e0\u06e4");
        D d = null;
        D d1 = null;
        // d1 gets the field value only in state 56413, after d was read in state 1755404. State
        // 1746966 resets d1 to null, so a path that reaches 1755401 without 56413 coming last
        // returns null.
        while(true) {
            String s;
            String s1;
            switch(i) {
                case 56413:
                    if(StateMachine.advance() >= 0) {
                        StateMachine.phase = 79;
                        d1 = d;
                        i = StateMachine.stateFor("\u06e3\u06e0");
                        continue;
                    } else {
                        d1 = d;
                        s1 = "\u06e8\u06e1\u06e2";
                    }
                    break;
                case 1746966:
                    // x ^ x is always 0, so this is always state 1749671.
                    i = (StateMachine.phase ^ StateMachine.phase) + 1749671;
                    d1 = null;
                    continue;
                case 1749671:
                    if((StateMachine.phase | StateMachine.phase - 7596) >= 0) {
                        UpdateDialogs.value = 70;
                        i = AppUpdateUtils.stateFor("\u06e2\u06e2\u06e7");
                        continue;
                    } else {
                        i = UpdateDialogs.value ^ StateMachine.phase ^ 0xffe54d62;
                        continue;
                    }
                case 1749694:
                case 1753539:
                    if(AppUpdateUtils.count() <= 0) {
                        AppUpdateUtils.count();
                        s = "\u06df\u06e8\u06e3";
                    } else {
                        s = "\u06e8\u06e1\u06e2";
                    }
                    i = _u6dfu6e6u6e1u6e8u6e1._ۣ۟ۡۨ۟(s);
                    continue;
                case 1750567:
                    if(UpdateDialogs.sign() >= 0) {
                        s = "\u06e8\u06e1\u06e5";
                        i = AppUpdateUtils.stateFor(s);
                        continue;
                    }
                    //fall-through
                case 1754654:
                    if((AndroidUiHelper.flags ^ _u6dfu6e6u6e1u6e8u6e1._ۣۡۦۡ / 4167) <= 0) {
                        AppUpdateUtils.mode = 88;
                        s = "\u06e4\u06e7\u06e2";
                    } else {
                        s = "\u06e3\u06e7\u06e3";
                    }
                    i = AppUpdateUtils.stateFor(s);
                    continue;
                case 1750783:
                    if(AppUpdateUtils.mode * (StateMachine.phase % 184) <= 0) {
                        AppUpdateUtils.mode = 96;
                        s1 = "\u06e8\u06e1\u06e2";
                    } else {
                        s1 = "\u06df\u06e8\u06df";
                    }
                    break;
                case 1755401:
                    return d1;
                case 1755404:
                    // The cast happens here, so a wrong argument type fails only when this state
                    // is reached.
                    d = ((S)o).this$0;
                    if(UpdateDialogs.sign() <= 0) {
                        AndroidUiHelper.prepare();
                        i = AndroidUiHelper.stateFor("\u06e8\u06e1\u06e6");
                        continue;
                    } else {
                        i = StateMachine.stateFor("\u06e3\u06e0");
                        continue;
                    }
                case 1755405:
                    if((StateMachine.phase | _u6dfu6e6u6e1u6e8u6e1._ۣۡۦۡ / -3376) >= 0) {
                        AppUpdateUtils.count();
                        i = AppUpdateUtils.stateFor("\u06e1\u06e4\u06e7");
                        continue;
                    } else {
                        i = AppUpdateUtils.stateFor("\u06e3\u06e0\u06e4");
                        continue;
                    }
                default:
                    continue;
            }
            i = AppUpdateUtils.stateFor(s1);
        }
    }

    /**
     * Returns the val$context field of o. o must be an S, or the cast in state 1750594 throws
     * ClassCastException.
     */
    public static Context ۥۣ۠(Object o) {
        int i = StateMachine.stateFor("\u06e4\u06e0\u06df");
        Context context1 = null;
        Context context = null;
        // context1 holds the field once state 1750594 has run. Only state 1751585 copies it into
        // the returned context, and state 1746695 clears it again, so the result depends on which
        // of these ran last.
        while(true)
        {
            switch (i)
            {
                case 1746695: 
                    String s;
                    if(StateMachine.phase >= 0)
                    {
                        AppUpdateUtils.mode = 41;
                        s = "\u06e2\u06e4\u06e4";
                    } else
                    {
                        s = "\u06e0\u06e7\u06e2";
                    }
                    i = AndroidUiHelper.stateFor(s);
                    context = null;
                    continue;

                case 1747899: 
                    i = _u6dfu6e6u6e1u6e8u6e1._ۣۡۦۡ * (AppUpdateUtils.mode ^ 0xfffff5ac) >= 0 ? AndroidUiHelper.stateFor("\u06e2\u06e3\u06e4") : (StateMachine.phase | _u6dfu6e6u6e1u6e8u6e1._ۣۡۦۡ) + 1754567;
                    continue;

                case 1748649: 
                    i = (_u6dfu6e6u6e1u6e8u6e1._ۣۡۦۡ | UpdateDialogs.value) ^ 0xffe558ec;
                    continue;

                case 1749699: 
                    i = (StateMachine.phase ^ UpdateDialogs.value) + 1751559;
                    continue;

                case 1749730: 
                case 1754566: 
                    i = _u6dfu6e6u6e1u6e8u6e1._ۣ۟ۡۨ۟("\u06e8\u06e0\u06e8");
                    continue;

                case 1750594: 
                    context1 = ((S)o).val$context;
                    String s1;
                    if(_u6dfu6e6u6e1u6e8u6e1._ۣۡۦۡ >= 0)
                    {
                        _u6dfu6e6u6e1u6e8u6e1._ۣۡۦۡ = 15;
                        s1 = "\u06e1\u06e0\u06e8";
                    } else
                    {
                        s1 = "\u06e4\u06e2\u06df";
                    }
                    i = _u6dfu6e6u6e1u6e8u6e1._ۣ۟ۡۨ۟(s1);
                    continue;

                case 1751523: 
                    if(StateMachine.advance() < 0)
                    {
                        i = AndroidUiHelper.flags + _u6dfu6e6u6e1u6e8u6e1._ۣۡۦۡ + 1750328;
                        continue;
                    }
                    break;

                case 1751585: 
                    i = StateMachine.phase ^ AndroidUiHelper.flags ^ 0xffe53419;
                    context = context1;
                    continue;

                case 1755376: 
                    return context;

                case 1755438: 
                    break;

                default:
                    continue;
            }
            // Subtraction binds tighter than ^, so this is always (v - v) ^ 0x1aaea9 = 0 ^
            // 0x1aaea9 = 1748649, the case of that number.
            i = UpdateDialogs.value - UpdateDialogs.value ^ 0x1aaea9;
        }
    }

    /**
     * Returns short_ itself, not a copy. Any write by a caller changes the data every later call
     * decodes.
     */
    public static short[] ۦۢۦ۠()
    {
        int i = AndroidUiHelper.stateFor("\u06e5\u06e2\u06e7");
        short[] array = null;
        short[] as = null;
        // as gets the array only in state 1746938, after array = short_ in state 1747896. State
        // 1749573 resets as to null, so the method can also return null.
        while(true) 
        {
            String s;
            l2:
            {
                switch (i)
                {
                    default:
                        continue;

                    case 56567: 
                        i = AndroidUiHelper.stateFor("\u06e5\u06e2\u06e7");
                        continue;

                    case 1746938: 
                        if(_u6dfu6e6u6e1u6e8u6e1._ۣۡۦۡ >= 0)
                        {
                            UpdateDialogs.sign();
                            i = AndroidUiHelper.stateFor("\u06df\u06e7\u06e2");
                            as = array;
                            continue;
                        }
                        i = (StateMachine.phase ^ AndroidUiHelper.flags) + 1756258;
                        as = array;
                        continue;

                    case 1747683: 
                    case 1747840: 
                        if(AndroidUiHelper.flags <= 0)
                        {
                            UpdateDialogs.value = 97;
                            i = AppUpdateUtils.stateFor("\u06e0\u06e4\u06e6");
                            continue;
                        } else
                        {
                            // x ^ x is 0, so this always leads to state 1755467, which returns as.
                            i = (_u6dfu6e6u6e1u6e8u6e1._ۣۡۦۡ ^ _u6dfu6e6u6e1u6e8u6e1._ۣۡۦۡ) + 1755467;
                            continue;
                        }

                    case 1747896: 
                        array = short_;
                        if((StateMachine.phase ^ _u6dfu6e6u6e1u6e8u6e1._ۣۡۦۡ / 8235) >= 0)
                        {
                            AppUpdateUtils.mode = 32;
                            i = _u6dfu6e6u6e1u6e8u6e1._ۣ۟ۡۨ۟("\u06e8\u06e4\u06e4");
                            continue;
                        }
                        s = "\u06df\u06e7\u06e2";
                        break l2;

                    case 1748770: 
                        break;

                    case 1749573: 
                        i = _u6dfu6e6u6e1u6e8u6e1._ۣ۟ۡۨ۟("\u06e7\u06e6\u06e4");
                        as = null;
                        continue;

                    case 1752554: 
                        if(UpdateDialogs.sign() >= 0)
                        {
                            i = _u6dfu6e6u6e1u6e8u6e1._ۧ۟۟ۨ() >= 0 ? AndroidUiHelper.stateFor("\u06e0\u06e5\u06e5") : AndroidUiHelper.flags - _u6dfu6e6u6e1u6e8u6e1._ۣۡۦۡ + 1747588;
                            continue;
                        }
                        break;

                    case 1754597: 
                        if(AppUpdateUtils.mode * (UpdateDialogs.value + 6888) >= 0)
                        {
                            s = "\u06e2\u06df\u06e2";
                            break l2;
                        }
                        i = UpdateDialogs.value - AndroidUiHelper.flags + 1747573;
                        continue;

                    case 1755467: 
                        return as;

                    case 1755496: 
                        s = "\u06e2\u06df\u06e2";
                        break l2;
                }
                if(AndroidUiHelper.flags + (_u6dfu6e6u6e1u6e8u6e1._ۣۡۦۡ ^ 0xfffff114) <= 0)
                {
                    AppUpdateUtils.count();
                    i = UpdateDialogs.stateFor("\u06e6\u06e4\u06e0");
                    continue;
                }
                // Integer division: a StateMachine.phase of 0 throws ArithmeticException here.
                i = UpdateDialogs.value / StateMachine.phase + 1755497;
                continue;
            }
            i = AppUpdateUtils.stateFor(s);
        }
    }

    /**
     * Casts o to D and o1 to Context and passes them to D.access$2200. A wrong type throws
     * ClassCastException in state 56479.
     */
    public static void ۦۧ۟(Object o, Object o1)
    {
        int i = _u6dfu6e6u6e1u6e8u6e1._ۣ۟ۡۨ۟("\u06e3\u06e8\u06e6");
        while(true) 
        {
            String s;
            String s1;
            switch (i)
            {
                case 56327: 
                    if(_u6dfu6e6u6e1u6e8u6e1._ۣۡۦۡ % (_u6dfu6e6u6e1u6e8u6e1._ۣۡۦۡ + 8702) >= 0)
                    {
                        _u6dfu6e6u6e1u6e8u6e1._ۣۡۦۡ = 98;
                        i = _u6dfu6e6u6e1u6e8u6e1._ۣ۟ۡۨ۟("\u06e7\u06e3\u06e8");
                        continue;
                    } else
                    {
                        // Multiplication binds tighter than ^, so the square of the field is XORed
                        // with 0x1ab698.
                        i = _u6dfu6e6u6e1u6e8u6e1._ۣۡۦۡ * _u6dfu6e6u6e1u6e8u6e1._ۣۡۦۡ ^ 0x1ab698;
                        continue;
                    }

                case 56479: 
                    D.access$2200((D)o, (Context)o1);
                    if(AndroidUiHelper.flags + _u6dfu6e6u6e1u6e8u6e1._ۣۡۦۡ * 3806 >= 0)
                    {
                        StateMachine.advance();
                        i = _u6dfu6e6u6e1u6e8u6e1._ۣ۟ۡۨ۟("\u06e3\u06e8\u06e6");
                        continue;
                    } else
                    {
                        s = "\u06e7\u06e8\u06e1";
                    }
                    break;

                case 1746875: 
                    i = UpdateDialogs.stateFor(AndroidUiHelper.flags + (AppUpdateUtils.mode - 1885) >= 0 ? "\u06e7\u06e8\u06e1" : "\u06e6\u06e4\u06e4");
                    continue;

                case 1753574: 
                case 1747747: 
                    if(StateMachine.advance() >= 0)
                    {
                        AndroidUiHelper.prepare();
                        s1 = "\u06e8\u06e0\u06e8";
                        i = AndroidUiHelper.stateFor(s1);
                        continue;
                    }
                    i = (AndroidUiHelper.flags | UpdateDialogs.value) + 1753825;
                    continue;

                case 1750817: 
                    if(UpdateDialogs.sign() > 0)
                    {
                        s1 = "\u06e5\u06e4";
                        i = AndroidUiHelper.stateFor(s1);
                        continue;
                    }
                    // fall through

                case 1755407: 
                    if(AndroidUiHelper.prepare() >= 0)
                    {
                        UpdateDialogs.value = 46;
                        s = "\u06e8\u06e5\u06e2";
                        break;
                    }
                    i = AndroidUiHelper.flags - AppUpdateUtils.mode + 1745603;
                    continue;

                case 1754656: 
                    return;

                default:
                    continue;
            }
            i = AndroidUiHelper.stateFor(s);
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int i) {
        // The click handler's steps need a set order. The uri from state 56445 must exist before
        // state 1752703 builds the Intent, and that Intent must exist before state 1746820 hands
        // it on. uri and intent start as null, so any other order passes null along.
        int i1 = AppUpdateUtils.stateFor("\u06e4\u06e1");
        Integer integer = null;
        Uri uri = null;
        Intent intent = null;
        while(true) {
            String s1;
            String s2;
            switch(i1) {
                case 56350:
                    if(AndroidUiHelper.flags - (StateMachine.phase | 0x230d) <= 0) {
                        AndroidUiHelper.prepare();
                        s1 = "\u06e7\u06e1\u06e6";
                    } else {
                        i1 = (_u6dfu6e6u6e1u6e8u6e1._ۣۡۦۡ | AppUpdateUtils.mode) ^ 0xffff2392;
                        continue;
                    }
                    break;
                case 56445:
                    // The slice of short_ is taken from index 0, and its length comes from the
                    // field XORed with 0xffffffee. The length therefore changes whenever that
                    // field does.
                    uri = UpdateDialogs.parseUri(UpdateDialogs.copyOf(S.ۦۢۦ۠(), 0, _u6dfu6e6u6e1u6e8u6e1._ۣۡۦۡ ^ 0xffffffee, 2801));
                    if((_u6dfu6e6u6e1u6e8u6e1._ۣۡۦۡ | UpdateDialogs.value ^ 0xffffe19e) >= 0) {
                        StateMachine.phase = 98;
                        i1 = StateMachine.stateFor("\u06e7\u06e1\u06e3");
                        continue;
                    }
                    i1 = 1752971 + (_u6dfu6e6u6e1u6e8u6e1._ۣۡۦۡ ^ AndroidUiHelper.flags);
                    continue;
                case 56575:
                    // Passes the stored object and Context as read through the two accessors, so
                    // both must have been set by the constructor.
                    ۦۧ۟(S._۟ۤۦۣۧ(this), S.ۥۣ۠(this));
                    if(StateMachine.advance() >= 0) {
                        StateMachine.phase = 95;
                        i1 = AndroidUiHelper.stateFor("\u06e8\u06e7");
                    } else {
                        i1 = StateMachine.stateFor("\u06e7\u06e1\u06e3");
                    }
                    continue;
                case 1746820:
                    // Uses the Context again rather than a local copy. Any change to val$context
                    // between states shows up here.
                    _u6dfu6e6u6e1u6e8u6e1.ۦۦ۠(S.ۥۣ۠(this), intent);
                    if(StateMachine.advance() < 0) {
                    } else {
                    }
                    i1 = AppUpdateUtils.stateFor("\u06e8\u06e3\u06e5");
                    continue;
                case 1754441:
                    if(_u6dfu6e6u6e1u6e8u6e1._ۧ۟۟ۨ() >= 0) {
                        if(_u6dfu6e6u6e1u6e8u6e1._ۣۡۦۡ * (StateMachine.phase + 917) >= 0) {
                            UpdateDialogs.sign();
                            i1 = AndroidUiHelper.stateFor("\u06e4\u06e1");
                            continue;
                        }
                        s1 = "\u06e6\u06df\u06e6";
                        break;
                    }
                    //fall-through
                case 1748889:
                    if((StateMachine.phase ^ StateMachine.phase + 5295) < 0) {
                        s1 = "\u06e4\u06e6\u06e0";
                        break;
                    }
                    s2 = "\u06e4\u06e6\u06e7";
                    i1 = _u6dfu6e6u6e1u6e8u6e1._ۣ۟ۡۨ۟(s2);
                    continue;
                case 1751710:
                    return;
                case 1752703:
                    // The Intent's first argument is a second slice of the same shared short_
                    // array, starting at index 5, built here with the uri from state 56445.
                    intent = new Intent(AppUpdateUtils.decode(S.ۦۢۦ۠(), 5, _u6dfu6e6u6e1u6e8u6e1._ۣۡۦۡ ^ 0xfffffff1, 1971), uri);
                    if(AndroidUiHelper.prepare() >= 0) {
                        AppUpdateUtils.count();
                        i1 = UpdateDialogs.stateFor("\u06e6\u06df\u06e6");
                    } else {
                        i1 = 0xffe55a45 ^ (UpdateDialogs.value ^ _u6dfu6e6u6e1u6e8u6e1._ۣۡۦۡ);
                    }
                    continue;
                case 1753421:
                    // Integer.decode throws NumberFormatException on text that is not a number,
                    // and the exception escapes onClick.
                    integer = Integer.decode(UpdateDialogs.decrypt("8JokGmVBiXx3R9TCmDG4IvHaoZb"));
                    if(UpdateDialogs.sign() <= 0) {
                        _u6dfu6e6u6e1u6e8u6e1._ۧ۟۟ۨ();
                        i1 = StateMachine.stateFor("\u06e4\u06e6\u06e0");
                    } else {
                        s2 = "\u06e7\u06e8\u06e6";
                        i1 = _u6dfu6e6u6e1u6e8u6e1._ۣ۟ۡۨ۟(s2);
                    }
                    continue;
                case 1754661:
                    System.out.println(integer);
                    // Remainder by AppUpdateUtils.mode throws ArithmeticException when mode is 0.
                    i1 = StateMachine.phase % AppUpdateUtils.mode + 1752232;
                    continue;
                case 1755466:
                    // The dialog passed to onClick is handed on here. The button index i is never
                    // read.
                    _u6dfu6e6u6e1u6e8u6e1._ۣ۟ۤ(dialog);
                    if(_u6dfu6e6u6e1u6e8u6e1._ۣۡۦۡ < 0) {
                        // Remainder by UpdateDialogs.value throws ArithmeticException when value
                        // is 0.
                        i1 = AppUpdateUtils.mode % UpdateDialogs.value + 57006;
                        continue;
                    } else {
                        StateMachine.advance();
                        i1 = StateMachine.stateFor("\u06df\u06e3\u06e8");
                        continue;
                    }
                default:
                    continue;
            }
            i1 = AndroidUiHelper.stateFor(s1);
        }
    }
}
