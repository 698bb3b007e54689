/*
 * Callbacks for a login state flag and for a user id with a user name.
 */
package app.player;

import app.listener.BaseListener;

public interface UserListener extends BaseListener {
    void onLoginStateChanged(boolean loggedIn);

    void onUserInfo(String userId, String userName);
}
