package control;

import vip.VipInfoManager;

/**
 * Keeps the signed-in user's VIP state current.
 */
public final class VipStateHelper {

    public static final VipStateHelper INSTANCE = new VipStateHelper();

    private VipStateHelper() {
    }

    /** Reads the user's VIP rights again (after a login, say). */
    public void refresh() {
        VipInfoManager.getInstance().loadLocalData();
    }
}
