package app.model2;

/**
 * The VIP activity state the server gives the login dialog: the user's current type and the type
 * of the running activity, the login config's type and its default, and the bottom tip (text and
 * link) the dialog shows.
 */
public class VipInfo {
    private String currentType;
    private String activityType;
    private String type;
    private String defaultType;
    private String desc;
    private String url;

    public String getCurrentType() {
        return currentType;
    }

    public String getActivityType() {
        return activityType;
    }

    public String getType() {
        return type;
    }

    public String getDefaultType() {
        return defaultType;
    }

    public String getDesc() {
        return desc;
    }

    public String getUrl() {
        return url;
    }
}
