package user;

import cn.zenrevik.base.bean.UserInfo;
import userinfo.UserInfoHelper;

/**
 * The uid of the signed-in user, "0" when nobody is signed in.
 */
public final class UserIdProvider {

    public static final UserIdProvider INSTANCE = new UserIdProvider();

    private UserIdProvider() {
    }

    public String getUserId() {
        UserInfo user = UserInfoHelper.getUserInfo();
        return user == null || !UserInfoHelper.isLoggedIn() ? "0" : String.valueOf(user.getUid());
    }
}
