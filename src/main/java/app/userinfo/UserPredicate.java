/*
 * Tests a user, together with an integer status, against a condition.
 */
package app.userinfo;

import cn.zenrevik.base.bean.UserInfo;

public interface UserPredicate {
    boolean matches(UserInfo info, int status);
}
