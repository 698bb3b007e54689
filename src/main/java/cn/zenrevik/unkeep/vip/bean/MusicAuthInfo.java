package cn.zenrevik.unkeep.vip.bean;

import java.io.Serializable;

import cn.zenrevik.unkeep.vip.charge.MusicChargeConstant;

/**
 * A song's right to be played, as the charge service sends it with the song. Without one the song
 * has no right.
 */
public class MusicAuthInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String policy;

    /** The right of the given use, for the log. */
    public String toLogString(MusicChargeConstant.AuthType type) {
        return type + ":" + (policy == null ? "none" : policy);
    }
}
