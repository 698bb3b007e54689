package cn.zenrevik.base.bean;

import java.io.Serializable;

/**
 * One VIP right the signed-in user holds, as the VIP service lists them.
 */
public class VipUserInfo implements Serializable {

    private static final long serialVersionUID = 1L;
}
