package com.zenrevik.h5;

import org.json.JSONObject;

/**
 * Gets every JSON command that the page sends to the JS bridge, after the bridge has handled it.
 */
public interface JsonResultListener {
    void onResult(JSONObject json);
}
