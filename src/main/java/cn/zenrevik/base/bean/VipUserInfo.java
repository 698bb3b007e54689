package cn.zenrevik.base.bean;

import java.io.Serializable;

/**
 * One VIP right the signed-in user holds, as the VIP service lists them.
 */
public class VipUserInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /** "vip" for a VIP right. */
    public String type;
    /** Which VIP: "VIP", "CARPLAY_VIP", "CATEGRAY_SUPER_VIP", ... */
    public String vipType;
    public String category;
    public boolean newUser;
    /** When the right ends and the server's time it was listed at, in milliseconds. */
    public long expireTime;
    public long currentTime;
    public String expireDate;
    /** 0 while the right is in force. */
    public int status;
    public int downCnt;
    public int downUpper;

    /** In force until its end, by the server's time when it gave one, else this device's. */
    public boolean isValid() {
        long now = currentTime > 0 ? currentTime : System.currentTimeMillis();
        return expireTime > now;
    }
}
