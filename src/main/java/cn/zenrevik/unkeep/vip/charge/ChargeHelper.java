package cn.zenrevik.unkeep.vip.charge;

/**
 * State of the song charge checks: the child id of the quality trial the server offers.
 */
public final class ChargeHelper {

    private static volatile String tryChildId;

    private ChargeHelper() {
    }

    public static void setTryChildId(String childId) {
        tryChildId = childId;
    }
}
