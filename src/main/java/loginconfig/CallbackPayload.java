package loginconfig;

/**
 * The answer of the strong login check: whether the login prompt is to be shown, its text and
 * link, and the ids of the configs that asked for it ("12,34").
 */
public class CallbackPayload {

    private boolean success;
    private String desc;
    private String descUrl;
    private String ids = "";

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }

    /** The prompt is to be shown. */
    public boolean shouldShow() {
        return success;
    }

    /** A login is required before going on. */
    public boolean isRequired() {
        return success;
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

    public String getIds() {
        return ids;
    }

    public void setIds(String ids) {
        this.ids = ids;
    }

    public String getStrategyId() {
        return ids;
    }
}
