// Stand-in for RFix's start parameters: app id, key and the device and user properties.
package com.tencent.rfix.lib;

import java.util.LinkedHashMap;
import java.util.Map;

public class RFixParams {
    private final Map<String, String> values = new LinkedHashMap<>();

    public RFixParams(String appId, String appKey) {
        values.put("appId", appId);
        values.put("appKey", appKey);
    }

    public RFixParams setAppVersion(String appVersion) {
        values.put("appVersion", appVersion);
        return this;
    }

    public RFixParams setDeviceId(String deviceId) {
        values.put("deviceId", deviceId);
        return this;
    }

    public RFixParams setDeviceManufacturer(String manufacturer) {
        values.put("manufacturer", manufacturer);
        return this;
    }

    public RFixParams setDeviceModel(String model) {
        values.put("model", model);
        return this;
    }

    public RFixParams setUserId(String userId) {
        values.put("userId", userId);
        return this;
    }

    public RFixParams setCustomProperty(String key, String value) {
        values.put(key, value);
        return this;
    }

    @Override
    public String toString() {
        return "RFixParams" + values;
    }
}
