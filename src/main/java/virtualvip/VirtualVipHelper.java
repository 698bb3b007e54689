package virtualvip;

import logging.Logger;

/**
 * The VIP a car maker grants to its cars' virtual account. Stand-in: the VIP service that grants
 * it is not rebuilt, so no account holds it and there is nothing to bind.
 */
public final class VirtualVipHelper {

    private VirtualVipHelper() {
    }

    public static boolean isVirtualIdVip() {
        return false;
    }

    /** Binds the car's virtual VIP to the signed-in account. */
    public static void bind() {
        Logger.i("VirtualVipHelper", "bind: no virtual VIP service");
    }
}
