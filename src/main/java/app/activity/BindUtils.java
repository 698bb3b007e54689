/*
 * Singleton that hands a bind result to the callback dialog, and only logs when the result is
 * null.
 */
package app.activity;

import cn.zenrevik.base.util.KwDate;
import cn.zenrevik.kwmusiccar.ui.dialog.DialogUtils;

import logging.Logger;
import app.model2.BindResult;

public final class BindUtils {
    private static KwDate kwDate = new KwDate();
    private static final String TAG = "BindUtils";

    public static final BindUtils INSTANCE = new BindUtils();

    private BindUtils() {
    }

    public final void bindVirtual(BindResult bindInfo) {
        Logger.info(TAG, "bindVirtual");
        if (bindInfo == null) {
            Logger.warn(TAG, "bind step vipBindInfo null");
        } else {
            DialogUtils.showCallbackDialog(bindInfo);
        }
    }
}
