package login;

import cn.zenrevik.open.VipFeatureType;

/**
 * A check of the signed-in user's right to a VIP feature: which feature, and which item of it.
 */
public class LoginRequest {

    private String featureId;
    private VipFeatureType featureType;

    public String getFeatureId() {
        return featureId;
    }

    public void setFeatureId(String featureId) {
        this.featureId = featureId;
    }

    public void setItemId(String itemId) {
        this.featureId = itemId;
    }

    public VipFeatureType getFeatureType() {
        return featureType;
    }

    public void setFeatureType(VipFeatureType featureType) {
        this.featureType = featureType;
    }
}
