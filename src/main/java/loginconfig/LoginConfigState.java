package loginconfig;

/**
 * The state of one strong login config: its id, whether it asks for a login now, its state code
 * (0 login needed, 1 no config, 2 plays left, 3 logged in) and the prompt's text and link.
 */
public class LoginConfigState {

    private int state;
    private boolean needLogin;
    private long configId;
    private String desc;
    private String descUrl;

    public LoginConfigState snapshot() {
        LoginConfigState copy = new LoginConfigState();
        copy.state = state;
        copy.needLogin = needLogin;
        copy.configId = configId;
        copy.desc = desc;
        copy.descUrl = descUrl;
        return copy;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public boolean isNeedLogin() {
        return needLogin;
    }

    public void setNeedLogin(boolean needLogin) {
        this.needLogin = needLogin;
    }

    public long getConfigId() {
        return configId;
    }

    public void setConfigId(long configId) {
        this.configId = configId;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getDescUrl() {
        return descUrl;
    }

    public void setDescUrl(String descUrl) {
        this.descUrl = descUrl;
    }
}
