/*
 * Allows a toast only when the key_pref_toast_show preference, which defaults to the isShowToast
 * config, is on, and then only while the main activity is showing or bForce is set.
 */
package app.activity;

import cn.zenrevik.kwmusiccar.KwApp;
import config.ConfigManager;
import prefs.PreferenceStore;

public final class ToastShowPolicy {

    public static boolean shouldShowToast(ToastUtil.ToastShowChecker toastShowChecker, boolean bForce) {
        if (!PreferenceStore.getBoolean("", "key_pref_toast_show",
                ConfigManager.getInstance().getBoolean("isShowToast", true))) {
            return false;
        }
        return KwApp.isMainActivityShowing() || bForce;
    }
}
