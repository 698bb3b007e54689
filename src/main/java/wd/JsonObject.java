package wd;

import org.json.JSONObject;

/**
 * A JSON object built up with put and written out by toString.
 */
public class JsonObject extends JSONObject {
}
