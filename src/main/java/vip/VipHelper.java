package vip;

import prefs.PreferenceStore;
import userinfo.UserInfoHelper;

/**
 * Which VIP the signed-in user holds. The answers are the flags kept in the "vip" preferences
 * (the downloader reads the same ones); billing is not rebuilt, so nothing grants them here and an
 * unknown user is no VIP.
 */
public final class VipHelper {

    private static final String SECTION = "vip";

    private VipHelper() {
    }

    public static boolean isSuperVip() {
        return PreferenceStore.getBoolean(SECTION, "key_is_super_vip", false);
    }

    public static boolean isCarVip() {
        return PreferenceStore.getBoolean(SECTION, "key_is_car_vip", false);
    }

    /** Answers a check of the user's right to a VIP feature. */
    public interface LoginCallback {
        /** result: the right is held; missingInfo: the VIP type the service named. */
        void onLoadSuccess(boolean result, String missingInfo);

        void onFailed(String errorMsg);
    }

    public static boolean isVipUser() {
        return UserInfoHelper.isVip();
    }

    public static boolean isLogin() {
        return UserInfoHelper.isLoggedIn();
    }

    /** Asks the VIP service (through the account) whether the user may use the feature. */
    public static void checkVipFeature(VipFeatureParam param, LoginCallback callback) {
        UserInfoHelper.requestUserInfo(param, new UserInfoHelper.LoginCallback() {
            @Override
            public void onError(String msg) {
                callback.onFailed(msg);
            }

            @Override
            public void onResult(boolean isVip, String vipType) {
                callback.onLoadSuccess(isVip, vipType);
            }
        });
    }
}
