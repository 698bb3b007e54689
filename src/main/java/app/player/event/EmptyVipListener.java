/*
 * A no-op VipInfoListener: the load, refresh, failure and user-list callbacks all do nothing, so a
 * subclass overrides only the VIP events it handles.
 */
package app.player.event;

import cn.zenrevik.base.bean.VipUserInfo;

import java.util.List;

import app.player.VipInfoListener;

public class EmptyVipListener implements VipInfoListener {
    
    @Override
    public void onVipInfoLoaded() {
    }
    
    @Override
    public void onVipInfoFailed(int errorcode, String msg) {
    }
    
    @Override
    public void onVipInfoRefresh() {
    }
    
    @Override
    public void onVipUsersLoaded(List<VipUserInfo> retList) {
    }
    
}
