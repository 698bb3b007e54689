package cn.zenrevik.base.util;

import org.json.JSONObject;

import logging.Logger;

/**
 * Handles the app's JSON messages shown with an online dialog.
 */
public final class JsonMessageUtils {
    private JsonMessageUtils() {
    }

    public static void handle(JSONObject json) {
        Logger.info("JsonMessageUtils", "message: " + json);
    }
}
