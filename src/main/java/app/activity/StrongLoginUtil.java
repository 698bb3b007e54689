/*
 * Decides when to show the strong login dialog and opens it. showStrongLoginIfNeeded asks
 * StrongLoginManager for a strategy; when the strategy says show, it marks the strategy shown and
 * posts showLoginUI2 with type 2 for the active MainActivity through the EventBus. showLoginUI2
 * refuses finishing or destroyed activities and admits type 1 only while dialogShowing is false.
 * It opens a dialog only when no MobileLoginDialog is already showing, then tags the dialog's stat
 * parameters with the strategy id and type.
 */
package app.activity;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.annotation.Nullable;

import logging.Logger;
import app.delegate.ModuleFacade;
import cn.zenrevik.kwmusiccar.ui.MainActivity;
import cn.zenrevik.kwmusiccar.ui.dialog.DialogUtils;
import cn.zenrevik.kwmusiccar.ui.dialog.MobileLoginDialog;
import cn.zenrevik.mod.stronglogin.StrongLoginManager;
import event.EventBus;
import loginconfig.CallbackPayload;

import java.util.Map;

public class StrongLoginUtil {
    /**
     * Set by the first type-1 request and not cleared in this class, so later type-1 requests are
     * refused.
     */
    public static boolean dialogShowing;

    public static boolean showStrongLoginIfNeeded() {
        CallbackPayload payload = StrongLoginManager.getInstance().queryStrategy(false);
        // Returns true whenever the strategy says show, even when no dialog is posted because a
        // login dialog is already open or no MainActivity is active. The strategy is marked shown
        // in either case.
        if (payload.shouldShow()) {
            StrongLoginManager.getInstance().markStrategyShown();
            MainActivity activity = MainActivity.getActiveInstance();
            if (!MobileLoginDialog.loginDialogShowing && activity != null) {
                postShowLoginUI(activity, 2, payload);
            }
            return true;
        }
        return false;
    }

    private static void runOnDismiss(Runnable r, DialogInterface dialog) {
        r.run();
    }

    /**
     * Returns true when no login dialog was already showing, even if neither source produced a
     * dialog. Returns false for a finishing or destroyed activity, a repeated type 1, or an open
     * login dialog.
     */
    public static boolean showLoginUI2(Activity activity, int showType, @Nullable CallbackPayload payload, Runnable onDismiss) {
        Logger.debug("StrongLoginUtil", "showLoginUI()-showType:" + showType);
        if (activity.isFinishing()) {
            Logger.debug("StrongLoginUtil", "showLoginUI()-isFinishing-return");
            return false;
        }
        if (activity.isDestroyed()) {
            Logger.debug("StrongLoginUtil", "showLoginUI()-isDestroyed-return");
            return false;
        }
        // 类型1只弹一次
        if (showType == 1) {
            if (dialogShowing) {
                Logger.debug("StrongLoginUtil", "showLoginUI()-isStrongLoginDialogShowed-return");
                return false;
            }
            // Set before any dialog is built, so a type-1 call that then gets no dialog still
            // blocks later type-1 calls.
            dialogShowing = true;
        }
        // Without a payload, the manager's current strategy supplies the stat fields.
        if (payload == null) {
            payload = StrongLoginManager.getInstance().getStrategy();
        }

        if (!MobileLoginDialog.loginDialogShowing) {
            // The login service's strong dialog comes first, and DialogUtils' login dialog is the
            // fallback when it returns null.
            MobileLoginDialog dialog = ModuleFacade.impl.getLoginService().createStrongLoginDialog(activity, null);
            if (dialog == null) {
                dialog = DialogUtils.showLoginDialog(activity);
            }
            if (dialog != null) {
                dialog.show();
                if (onDismiss != null) {
                    // onDismiss runs when the dialog closes; calls made through postShowLoginUI
                    // pass none.
                    dialog.setOnDismissListener(dialog1 -> runOnDismiss(onDismiss, dialog1));
                }
            }
            if (payload != null && dialog != null) {
                // Puts the strategy id and show type into the dialog's stat parameter map.
                Map<String, String> detailMap = dialog.getStatParams();
                detailMap.put("STRATEGY_ID", payload.getStrategyId());
                detailMap.put("STRATEGY_TYPE", String.valueOf(showType));
            }
            return true;
        }

        return false;
    }

    /**
     * Defers showLoginUI2 to an EventBus task and discards its boolean result.
     */
    public static void postShowLoginUI(Activity activity, int showType, @Nullable CallbackPayload payload) {
        EventBus.getInstance().post(new EventBus.Task() {

            @Override
            public void call() {
                showLoginUI2(activity, showType, payload, null);
            }
        });
    }
}
