package cn.zenrevik.unkeep.vip.charge;

/**
 * Names of the paid-music checks: where a charge is asked for, and which right of a song is
 * checked.
 */
public final class MusicChargeConstant {

    private MusicChargeConstant() {
    }

    /** Where the charge page was asked for. */
    public enum MusicChargeEntrance {
        SINGLE_LISTEN
    }

    /** The right of a song that is checked. */
    public enum AuthType {
        PLAY
    }
}
