/*
 * Handles a dialog button click for a BackgroundTask: the constructor keeps the task, ownerOf (and
 * accessOwner, which wraps it) hands it back, and onClick dismisses the clicked dialog. Each step
 * also reads and often writes public static counters on UpdateDialogs, StateMachine,
 * UiAndIoHelpers, AppUpdateUtils and AndroidUiHelper. Because of those shared counters, the path
 * one call takes can depend on earlier calls anywhere that touch them. A method leaves only
 * through its return case, and a state that no case matches is left unchanged by the default
 * branch.
 */
package kotlin;

import android.content.DialogInterface;

import app.guard.AndroidUiHelper;
import app.guard.AppUpdateUtils;
import app.update.hidden.UpdateDialogs;

import okio.UiAndIoHelpers;

import app.startup.StateMachine;

class ButtonClickListener implements DialogInterface.OnClickListener {
    /**
     * Set only by the constructor and read only by ownerOf, which accessOwner wraps so
     * same-package code can reach the task behind a listener.
     */
    private BackgroundTask owner;

    // Each method runs as a dispatch loop: the state value picks the next step.
    ButtonClickListener(BackgroundTask owner) {
        // Starts as null, so if case 56543 runs before case 1755341 has stored a value, println
        // prints "null".
        Long l = null;
        int state = AndroidUiHelper.stateFor("\u06e0\u06e5\u06e7");
        while (true) {
            switch (state) {
                case 56543:
                    System.out.println(l);
                    if (UiAndIoHelpers.ioStatus >= 0) {
                        UpdateDialogs.retries = 30;
                        state = StateMachine.lookupState("\u06e0\u06e5\u06e7");
                        continue;
                    }
                    state = UpdateDialogs.initialState("\u06e8\u06e6\u06e4");
                    continue;
                case 1747842:
                    // The only step that stores the argument, so owner is set only if the state
                    // path passes through this case before the return at case 1755558.
                    this.owner = owner;
                    state = StateMachine.lookupState("\u06e6\u06e5\u06e7");
                    continue;
                case 1749733:
                    state = UiAndIoHelpers.ioStatus >= 0 ? StateMachine.lookupState("\u06e3\u06e6\u06e3")
                            : (UiAndIoHelpers.ioStatus ^ StateMachine.flags) + 1747301;
                    continue;
                case 1750564:
                    break;
                case 1753608:
                    if (AndroidUiHelper.flagValue() >= 0) {
                        if (UiAndIoHelpers.ioStatus >= 0) {
                            state = AndroidUiHelper.stateFor("\u06e2\u06e4\u06e7");
                            continue;
                        }
                        state = UiAndIoHelpers.jumpTo("\u06e8\u06df\u06e4");
                        continue;
                    }
                    break;
                case 1755341:
                    // The readPref result becomes a Long in l for the print in case 56543; when
                    // poll is negative, the next state is retries squared minus 250373 in int
                    // arithmetic, so retries of 30 gives 900 - 250373 = -249473.
                    l = Long.valueOf(AppUpdateUtils.readPref("tfPhQuSFEEKXRHcoQWedDeKA"));
                    if (StateMachine.poll() >= 0) {
                        UpdateDialogs.retries = 82;
                        state = UiAndIoHelpers.jumpTo("\u06e8\u06df\u06e4");
                        continue;
                    }
                    state = UpdateDialogs.retries * UpdateDialogs.retries - 250373;
                    continue;
                case 1755558:
                    return;
                default:
                    continue;
            }
            // Reached when case 1750564 breaks, or when case 1753608 finds flagValue negative; the
            // next state then comes from the key lookup instead of a case's own assignment.
            state = AppUpdateUtils.nextStateFor("\u06e8\u06e6\u06e4");
        }
    }

    static BackgroundTask accessOwner(ButtonClickListener listener) {
        return ownerOf(listener);
    }

    /**
     * When case 1750812 runs, caller is cast to ButtonClickListener, so an object of another type
     * throws ClassCastException and a null caller throws NullPointerException on the field read.
     */
    public static BackgroundTask ownerOf(Object caller) {
        int state = StateMachine.lookupState("\u06e4\u06e0");
        BackgroundTask owner = null;
        BackgroundTask result = null;
        while (true) {
            switch (state) {
                case 56289:
                    {
                        String next;
                        if (StateMachine.flags >= 0) {
                            AndroidUiHelper.flagValue();
                            next = "\u06e8\u06e1\u06e3";
                        } else {
                            next = "\u06e2\u06e0\u06e4";
                        }
                        state = UiAndIoHelpers.jumpTo(next);
                        // Clearing result means a later return at case 1749663 yields null unless
                        // case 1751748 copies owner in again.
                        result = null;
                        continue;
                    }
                case 56444:
                    if (UpdateDialogs.counter() >= 0) {
                        state = UpdateDialogs.retries <= 0
                                ? UiAndIoHelpers.jumpTo("\u06e2\u06e2\u06df")
                                : UpdateDialogs.retries / UiAndIoHelpers.ioStatus + 1750838;
                        continue;
                    }
                    break;
                case 1746973:
                    break;
                case 1748801:
                case 1755402:
                    state = (UiAndIoHelpers.ioStatus ^ StateMachine.flags) + 1749122;
                    continue;
                case 1749606:
                    // Addition binds tighter than |, so this ORs flags with retries + 880; with
                    // flags 68 and retries 2, 68 | 882 is non-negative, so phase becomes 87.
                    if ((StateMachine.flags | UpdateDialogs.retries + 880) >= 0) {
                        AppUpdateUtils.phase = 87;
                        state = AndroidUiHelper.stateFor("\u06e8\u06e2\u06e8");
                        continue;
                    }
                    state = UpdateDialogs.retries + UpdateDialogs.retries + 1747693;
                    continue;
                case 1749663:
                    return result;
                case 1750812:
                    owner = ((ButtonClickListener) caller).owner;
                    if (UpdateDialogs.counter() <= 0) {
                        StateMachine.poll();
                        state = StateMachine.lookupState("\u06df\u06e8\u06e6");
                        continue;
                    }
                    state = StateMachine.lookupState("\u06e4\u06e7\u06e7");
                    continue;
                case 1751748:
                    state = AppUpdateUtils.phase * StateMachine.flags + 1235493;
                    // Copies the owner read in case 1750812 into result, which case 1749663
                    // returns.
                    result = owner;
                    continue;
                case 1753544:
                    state = UpdateDialogs.retries ^ AndroidUiHelper.mode ^ 0xdf49;
                    continue;
                case 1755438:
                    if (StateMachine.poll() >= 0) {
                        StateMachine.flags = 68;
                        state = StateMachine.lookupState("\u06e4\u06e7\u06e7");
                        continue;
                    }
                    state = UiAndIoHelpers.ioStatus * UpdateDialogs.retries ^ 0xffff096f;
                    continue;
                default:
                    continue;
            }
            // With phase 87 the divisor is 87 - 1643 = -1556, and mode 43 divided by it is 0 in
            // integer division, so the jump uses the second key.
            if (AndroidUiHelper.mode / (AppUpdateUtils.phase - 1643) != 0) {
                UpdateDialogs.retries = 2;
                state = UiAndIoHelpers.jumpTo("\u06e1\u06e6");
                continue;
            }
            state = UiAndIoHelpers.jumpTo("\u06e8\u06e2\u06e8");
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        int state = UpdateDialogs.initialState("\u06e8\u06e5");
        while (true) {
            switch (state) {
                case 56573:
                    // The <= 0 test runs before the modulo, so % only divides by a positive
                    // retries; with flags 68 and retries 30, 68 % 30 = 8, giving state 1753021.
                    UiAndIoHelpers.dismissDialog(dialog);
                    if (UpdateDialogs.retries <= 0) {
                        AndroidUiHelper.mode = 43;
                        state = AppUpdateUtils.nextStateFor("\u06df\u06e6\u06e7");
                        continue;
                    }
                    state = StateMachine.flags % UpdateDialogs.retries + 1753013;
                    continue;
                case 1746912:
                    if (AndroidUiHelper.flagValue() >= 0) {
                        StateMachine.poll();
                        state = StateMachine.lookupState("\u06e2\u06e1\u06e4");
                        continue;
                    }
                    // Integer division truncates toward zero, so ioStatus 5 and flags 68 give 0
                    // and the state becomes 56573, the dismiss step.
                    state = UiAndIoHelpers.ioStatus / StateMachine.flags + 56573;
                    continue;
                case 1752491:
                    return;
                default:
                    continue;
            }
        }
    }
}
