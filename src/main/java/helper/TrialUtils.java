package helper;

import android.app.Activity;

import app.activity.ToastUtil;
import cn.zenrevik.base.util.TrialModeHelper;

/**
 * Keeps features out of reach while a song plays as a trial.
 */
public final class TrialUtils {

    private TrialUtils() {
    }

    /** True, with a notice to the user, while the player is in trial mode: the caller stops. */
    public static boolean showTrialBlockDialog(Activity activity) {
        if (!TrialModeHelper.getInstance().isEnabled()) {
            return false;
        }
        ToastUtil.show("试听中暂不支持此功能");
        return true;
    }
}
