/*
 * Stores four account values as given, with no checks, so uid stays 0, sid and chargeInfo stay
 * null, and acctType stays false until each setter runs.
 */
package player.model;

import cn.zenrevik.unkeep.vip.charge.ChargeInfo;

/**
 * Account data a change-music request is signed with.
 */
public class ChangeMusicParams extends BaseCgiParam {
    private int uid;
    private String sid;
    private ChargeInfo chargeInfo;
    private boolean acctType;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public ChargeInfo getChargeInfo() {
        return chargeInfo;
    }

    public void setChargeInfo(ChargeInfo chargeInfo) {
        this.chargeInfo = chargeInfo;
    }

    public boolean isAcctType() {
        return acctType;
    }

    public void setAcctType(boolean acctType) {
        this.acctType = acctType;
    }
}
