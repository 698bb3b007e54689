package app.userinfo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.player.control.Player;

import cn.zenrevik.base.bean.UserInfo;
import cn.zenrevik.base.bean.VipUserInfo;

import org.json.JSONObject;

/**
 * Receives user, token, VIP and favorite events on top of the player contract.
 */
public interface UserStateListener extends Player {
    void onFavoriteJson(JSONObject json);
    void onFavoriteError(int code, String msg);
    VipUserInfo getVipInfo();
    void onAccountUpdate(String uuid, String token);
    void onUserChanged(UserInfo info);
    boolean isUpdating();
    int getPendingCount();
    boolean handleActions(@NonNull SessionActions actions);
    VipUserInfo getCurrentVip();
    void logoutWithReason(String reason);
    UserInfo getUserInfo();
    void onUserLoaded(UserInfo info);
    boolean isLoggedIn();
    void onSessionReset();
    void logout();
    void onUserRemoved(UserInfo info);
    /**
     * The callback may be null, so implementations must check it before reporting state.
     */
    void requestAction(int qualityId, String path, @Nullable ActionCallback callback);

    int getFavoriteCount();

    void onFavoriteSynced(JSONObject json, boolean success);

    /**
     * Lets the caller expose its state and hear whether the action succeeded or should be
     * dismissed.
     */
    interface ActionCallback {
        /** The timeout of the action, ms; the shared request timeout unless a callback says. */
        default int getState() {
            return RequestTimeouts.getTimeout(this);
        }

        void onStateChanged(boolean success, boolean dismiss);
    }
}
