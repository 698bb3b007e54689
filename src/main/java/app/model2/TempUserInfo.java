package app.model2;

/**
 * A temporary user the server gives a device without an account: its uid, token and nickname.
 */
public class TempUserInfo {
    private String uid;
    private String token;
    private String nickname;

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public String getNickname() {
        return nickname;
    }
}
