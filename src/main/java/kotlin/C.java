/*
 * A dialog click listener. Its constructor and onClick each run a loop over an integer state. Each
 * case does its work and then computes the next state from static seeds, probe results or
 * string-to-state conversions, and the loop ends only when a case that returns is reached. The
 * constructor's path prints a parsed Integer, while onClick's path passes the dialog to a helper
 * and prints a parsed Long. Which cases run, and in what order, depends on those static values.
 */
package kotlin;

import android.content.DialogInterface;

import app.guard.AndroidUiHelper;
import app.guard.AppUpdateUtils;
import app.update.hidden.UpdateDialogs;
import app.startup.StateMachine;

import okio._u6dfu6e6u6e1u6e8u6e1;

/**
 * 弹窗点击handler
 */
class C implements DialogInterface.OnClickListener {

    // Each case computes the next state until a terminal case returns.
    C() {
        Integer value = null;
        int state = AppUpdateUtils.toState("\u06e8\u06e2\u06e1");
        while (true) {
            // A state with no matching case reaches default, which repeats the loop with the state
            // unchanged.
            switch (state) {
                case 56351:
                    return;
                case 1750537:
                    value = Integer.valueOf(AndroidUiHelper.parseValue("VuDJ5XgThXCsZZ8wUTaRv8P1HnIh"));
                    // This branch writes a shared static field that onClick also reads when it
                    // computes its states.
                    if (_u6dfu6e6u6e1u6e8u6e1._ۣۡۦۡ >= 0) {
                        _u6dfu6e6u6e1u6e8u6e1._ۣۡۦۡ = 68;
                        state = AppUpdateUtils.toState("\u06e7\u06df\u06e5");
                        continue;
                    }
                    state = AppUpdateUtils.toState("\u06e6\u06e6\u06e7");
                    continue;
                case 1753639:
                    System.out.println(value);
                    if (StateMachine.probe() >= 0) {
                        // break leaves only the switch, so the state is then recomputed by the
                        // statement after it.
                        break;
                    }
                    state = UpdateDialogs.toState("\u06e1\u06e0");
                    continue;
                case 1754381:
                    state = UpdateDialogs.seed - StateMachine.seed ^ 0x1acd13;
                    continue;
                case 1755431:
                    // A positive probe skips the break, so control falls through into case
                    // 1754474.
                    if (UpdateDialogs.probe() <= 0) {
                        break;
                    }
                case 1754474:
                    state = AppUpdateUtils.seed >= 0 ? _u6dfu6e6u6e1u6e8u6e1._ۣ۟ۡۨ۟("\u06df\u06e1\u06e5")
                            : (AndroidUiHelper.seed | StateMachine.seed) ^ 0xffff21e0;
                    continue;
                default:
                    continue;
            }
            state = AndroidUiHelper.toState("\u06e3\u06df\u06e5");
        }
    }

    /**
     * 点击dialog时执行
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        Long value = null;
        int state = _u6dfu6e6u6e1u6e8u6e1._ۣ۟ۡۨ۟("\u06e0\u06e0\u06e2");
        while (true) {
            switch (state) {
                case 1747682:
                    // The clicked dialog is passed on here.
                    _u6dfu6e6u6e1u6e8u6e1._ۣ۟ۤ(dialogInterface);
                    state = StateMachine.toState("\u06e8\u06e3\u06e8");
                    continue;
                case 1749822:
                    state = AndroidUiHelper.seed - AppUpdateUtils.seed ^ 0x1aae1a;
                    continue;
                case 1751710:
                    value = Long.valueOf(StateMachine.parseValue("wPjh8kxOJRFhV15JrJHkY2W7"));
                    if ((StateMachine.seed | _u6dfu6e6u6e1u6e8u6e1._ۣۡۦۡ + 4369) >= 0) {
                        _u6dfu6e6u6e1u6e8u6e1._ۣۡۦۡ = 96;
                        break;
                    }
                    state = _u6dfu6e6u6e1u6e8u6e1._ۣۡۦۡ - AppUpdateUtils.seed + 1750748;
                    continue;
                case 1751712:
                    System.out.println(value);
                    // seed / seed is 1 for any nonzero seed, making the next state 1754505, the
                    // returning case; a zero seed throws ArithmeticException.
                    state = StateMachine.seed / StateMachine.seed + 1754504;
                    continue;
                case 1754505:
                    return;
                case 1755469:
                    // A negative probe skips the break and falls through into case 1754562.
                    if (AndroidUiHelper.probe() >= 0) {
                        break;
                    }
                case 1754562:
                    state = StateMachine.toState("\u06e7\u06e3\u06e5");
                    continue;
                default:
                    continue;
            }
            state = AppUpdateUtils.toState("\u06e4\u06e6\u06e0");
        }
    }
}
