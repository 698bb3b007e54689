package wd;

import org.json.JSONArray;

/**
 * A JSON array built up with add and written out by toString.
 */
public class JsonArray extends JSONArray {
    public JsonArray add(Object value) {
        put(value);
        return this;
    }
}
