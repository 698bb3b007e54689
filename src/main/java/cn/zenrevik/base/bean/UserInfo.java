package cn.zenrevik.base.bean;

/**
 * The signed-in user: account ids, names, picture, and how and whether the user is logged in.
 * Login status: 0 not logged in, 1 logged in online, 2 logged in from the saved session while
 * offline.
 */
public class UserInfo {

    public static final int STATUS_LOGOUT = 0;
    public static final int STATUS_ONLINE = 1;
    public static final int STATUS_OFFLINE = 2;

    /** Whether the session was confirmed by the server or only restored while offline. */
    public static final String LOGIN_TYPE_ONLINE = "online";
    public static final String LOGIN_TYPE_OFFLINE = "offline";
    /** The account kind the user logged in with. */
    public static final String LOGIN_TYPE_AUTO = "auto";
    public static final String LOGIN_TYPE_KUWO = "kuwo";
    public static final String LOGIN_TYPE_PHONE = "phone";
    public static final String LOGIN_TYPE_QQ = "qq";
    public static final String LOGIN_TYPE_SINA = "sina";
    public static final String LOGIN_TYPE_WEIXIN = "weixin";
    public static final String LOGIN_TYPE_QR = "qr";
    public static final String LOGIN_TYPE_TOKEN = "token";
    /** A login by user name and password. */
    public static final String LOGIN_NP = "np";
    /** A login that changes nothing a page has to reload for. */
    public static final String IGNORED_LOGIN_TYPE = LOGIN_TYPE_AUTO;
    /** How a web page's login was done: with a given sid, or the automatic one. */
    public static final String LOGIN_BY_SID = "by_sid";
    public static final String LOGIN_AUTO_SID = "auto_sid";

    /** User types of the activity offers. */
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_NOT_ACTIVE = 1;
    public static final int TYPE_ACTIVE = 2;
    public static final int TYPE_ALL = 3;

    private int uid;
    private String sid = "";
    private String userName = "";
    private String password = "";
    private String nickName = "";
    private String headUrl = "";
    private String loginType;
    private int loginStatus = STATUS_LOGOUT;
    private int userType = TYPE_NORMAL;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getSid() {
        return sid;
    }

    public String getSessionId() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getUserName() {
        return userName;
    }

    public String getUsername() {
        return userName;
    }

    public String getName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getNickName() {
        return nickName;
    }

    public String getNickname() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public String getAvatarUrl() {
        return headUrl;
    }

    public String getPic() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public int getLoginStatus() {
        return loginStatus;
    }

    public void setLoginStatus(int loginStatus) {
        this.loginStatus = loginStatus;
    }

    public int getLoginState() {
        return loginStatus;
    }

    public void setLoginState(int loginState) {
        this.loginStatus = loginState;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    @Override
    public String toString() {
        return "UserInfo{uid=" + uid + ", userName=" + userName + ", loginType=" + loginType
                + ", loginStatus=" + loginStatus + "}";
    }
}
