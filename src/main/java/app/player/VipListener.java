/*
 * Callback contract with a single method that receives a VIP status flag.
 */
package app.player;

import app.listener.BaseListener;

public interface VipListener extends BaseListener {
    void onVipStatus(boolean isVip);
}
