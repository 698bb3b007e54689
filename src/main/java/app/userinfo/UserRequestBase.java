/*
 * Base for user requests. The user and logout type are fixed at construction; the tag, source and
 * extra strings can change.
 */
package app.userinfo;

import cn.zenrevik.base.bean.UserInfo;

public abstract class UserRequestBase {
    protected final UserInfo userInfo;
    protected final int logoutType;
    protected String tag;
    protected String source;
    protected String extra;
    protected String message;

    public UserRequestBase(UserInfo userInfo, int logoutType) {
        this.userInfo = userInfo;
        this.logoutType = logoutType;
    }

    /**
     * Sets all three strings at once; message has no setter here.
     */
    public void setTags(String tag, String source, String extra) {
        this.tag = tag;
        this.source = source;
        this.extra = extra;
    }
}
