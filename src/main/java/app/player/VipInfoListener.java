/*
 * Callbacks for a failure with a code and message, a load, a refresh, and a list of VipUserInfo.
 */
package app.player;

import cn.zenrevik.base.bean.VipUserInfo;
import java.util.List;
import app.listener.BaseListener;

public interface VipInfoListener extends BaseListener {
    void onVipInfoFailed(int code, String message);

    void onVipInfoLoaded();

    void onVipInfoRefresh();

    void onVipUsersLoaded(List<VipUserInfo> users);
}
