package control;

import tempuser.TempUserInfoManager;

/**
 * Drops what was kept for the user who logged out.
 */
public final class UserCacheHelper {

    public static final UserCacheHelper INSTANCE = new UserCacheHelper();

    private UserCacheHelper() {
    }

    public void clear() {
        TempUserInfoManager.getInstance().clear();
    }
}
