package cn.zenrevik.base.util;

/**
 * Whether the songs' VIP rights are in force. They always are: nothing turns them off, so a VIP
 * song stays behind the VIP check.
 */
public final class VipUtils {

    private VipUtils() {
    }

    public static boolean isVipEnabled() {
        return true;
    }
}
